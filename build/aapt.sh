#!/bin/bash
# build/aapt.sh BASEDIR AARDIR RDIR APK CLASSES: unpacks the AARs, puts their classes where the compilers
# see them, links the app's and the AARs' resources, writes R.java files and the resource apk
set -e
base=$1 aar=$2 rdir=$3 apk=$4 classes=$5
args=() pkgs=()
mkdir -p "$classes"
for f in "$aar"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  # Kotlin finds the AARs' top-level functions (bundleOf, navGraphViewModels, ...) through these
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" "META-INF/*.kotlin_module" -d "$classes" 2>/dev/null || true; }
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ]; then
    # aapt 1 knows ids only as <item type="id">
    find "$d/res" -name "*.xml" -path "*values*" -exec sed -i -E "s/<id name=\"([^\"]*)\"[ ]*\/>/<item type=\"id\" name=\"\1\"\/>/g" {} +
    # framework-res.apk is API 29: leave out what only newer platforms define
    rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v3[0-9]
    # androidx.core reads R.styleable.ColorStateListItem_android_lStar: a local attr android_lStar keeps that field
    find "$d/res" -name "*.xml" -exec sed -i -e '/declare-styleable name="ColorStateListItem"/,/<\/declare-styleable>/s|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' -e '/android:lStar/d' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's|"@id/|"@+id/|g' {} +
    args+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$apk" ${extra:+--extra-packages "$extra"}
