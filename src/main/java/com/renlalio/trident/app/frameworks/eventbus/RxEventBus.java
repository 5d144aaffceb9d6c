/*
 * Publish/subscribe keyed by event class, built on RxJava PublishSubjects. Both maps are static,
 * so every RxEventBus instance shares the same subjects and subscriptions. register creates a
 * subject on demand for each class's simple name. It stores the subscription under the receiver
 * key, then under the class name, so unRegister can dispose all of a receiver's subscriptions or
 * just one class. send climbs the event's class hierarchy and emits only to subjects that already
 * exist and have observers, so nothing is kept for later subscribers.
 */
package com.renlalio.trident.app.frameworks.eventbus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/***************************
 *
 * RxEventBus
 *
 */
public class RxEventBus {
  private static final String TAG = RxEventBus.class.getName();


  /**
   * Keys are simple names, so two classes with the same simple name in different packages share
   * one subject.
   */
  private static Map<String, PublishSubject<Object>> sSubjectMap = new ConcurrentHashMap<>();
  /**
   * Maps receiver key to (event class simple name to Disposable). A class registered twice under
   * one key holds a CompositeDisposable.
   */
  private static Map<String, HashMap<String, Disposable>> sSubjectDisposableMap = new HashMap<>();

  /**
   * Returns the receiver's inner map, creating and storing an empty one on first use, so callers
   * can always put into the result.
   */
  static HashMap<String, Disposable> getReceiver(String receiver) {

    HashMap<String, Disposable> map = sSubjectDisposableMap.get(receiver);
    if (map == null) {
      map = new HashMap<>();
      sSubjectDisposableMap.put(receiver, map);
    }
    return map;
  }

  /**
   * Looks up the subject for a class name, or creates one and stores it before returning so later
   * calls reuse it.
   */
  static PublishSubject<Object> getSubject(String subjectCode) {

    PublishSubject<Object> subject = sSubjectMap.get(subjectCode);
    if (subject == null) {
      String logMessage = "Adding subject [" + subjectCode + "]";
      subject = PublishSubject.create();
      subject.subscribeOn(AndroidSchedulers.mainThread());
      sSubjectMap.put(subjectCode, subject);
    }
    return subject;
  }

  public synchronized void clearAll() {
    sSubjectMap.forEach((k, v) -> {
      v.forEach(subscription -> ((Disposable) subscription).dispose()).dispose();
    });
    sSubjectMap.clear();

    // Disposes every stored subscription, including composites from repeat registrations, before
    // dropping all receiver entries.
    sSubjectDisposableMap.forEach((k, v) -> {
      v.forEach((i, subscription) -> {
        subscription.dispose();
      });
      v.clear();
    });
    sSubjectDisposableMap.clear();
  }

  public Map<String, HashMap<String, Disposable>> getDisposableMap() {
    return sSubjectDisposableMap;
  }

  public Map<String, PublishSubject<Object>> getSubjectMap() {
    return sSubjectMap;
  }

  /**
   * Checks only the exact class's simple name, whereas send also checks superclasses.
   */
  public boolean hasObservers(Object event) {
    String key = event.getClass().getSimpleName();
    PublishSubject<Object> subject = sSubjectMap.get(key);
    if (subject == null) {
      return false;
    } else {
      return subject.hasObservers();
    }
  }

  public synchronized boolean listAllRegisteredListeners() {
    boolean ok = true;

    if (sSubjectDisposableMap != null) {
      String logMessage = "listAll sSubjectDisposableMap sSubjectDisposableMap.size1 " + sSubjectDisposableMap.size();

      int outerCount = 0;
      for (String key : sSubjectDisposableMap.keySet()) {
        HashMap<String, Disposable> map = sSubjectDisposableMap.get(key);

        if (map != null) {
          String mapMessage = "listAll sSubjectDisposableMap map1 " + map.size();
          int innerCount = 0;
          for (String k : map.keySet()) {
            String entryMessage = "listAll sSubjectDisposableMap [" + outerCount + "][" + innerCount + "] [" + key + "] [" + k + "]";
            innerCount++;
          }
        }
        outerCount++;
      }
    }

    return ok;
  }

  /**
   * Registering the same class again under the same key keeps both subscriptions, stored together
   * under that class name. The new subscription is returned, so that it can be disposed alone.
   */
  public synchronized Disposable register(String key, Class clazz, boolean registerOnMain, Consumer consumer) {
    Observable subject = getSubject(clazz.getSimpleName());
    HashMap<String, Disposable> receiver = getReceiver(key);

    // Subscribes on the io scheduler. Events are delivered on the main thread when registerOnMain
    // is true, otherwise on a new-thread worker.
    Disposable disposable = subject.subscribeOn(Schedulers.io())
            .observeOn(registerOnMain ? AndroidSchedulers.mainThread() : Schedulers.newThread())
            .subscribe(event -> {
              // A consumer failure ends only this delivery; the subscription keeps receiving.
              try {
                consumer.accept(event);
              } catch (Exception e) {
                String errorMessage = "Error in RxBus.register: " + e;
              }
            }, throwable -> {
              String errorMessage = "Error in RxBus.register: " + throwable;
            });
    // Example: registering key "A" for Foo twice leaves receiver["Foo"] as
    // CompositeDisposable(first, second). A third call wraps that composite together with the
    // third subscription.
    Disposable previous = receiver.put(clazz.getSimpleName(), disposable);
    if (previous != null) {
      // Both subscriptions stay active (several flows share one receiver key), and unRegister
      // disposes them together.
      receiver.put(clazz.getSimpleName(), new CompositeDisposable(previous, disposable));
    }

    String logMessage = "Register " + key + " for event [" + clazz.getSimpleName() + "] " + receiver.size();
    return disposable;
  }

  public void send(Object event) {
    Class clazz = event.getClass();
    // Example: sending a Bar that extends Foo emits to the "Bar" subject, then "Foo", then
    // "Object", each only if it exists and has observers. This way Foo subscribers also receive
    // Bar events.
    while (clazz != null) {
      String key = clazz.getSimpleName();
      PublishSubject<Object> subject = sSubjectMap.get(key);
      if (subject != null) {
        if (subject.hasObservers()) {
          subject.onNext(event);
        }
      }
      clazz = clazz.getSuperclass();
    }
  }

  /**
   * Disposes every subscription under the key and removes the key, so isReceiverRegistered returns
   * false afterwards. An unknown key does nothing.
   */
  public synchronized void unRegister(String key) {

    String logMessage = "unRegister(" + key + ")";

    if (sSubjectDisposableMap != null && sSubjectDisposableMap.containsKey(key)) {
      HashMap<String, Disposable> map = sSubjectDisposableMap.get(key);
      if (map != null) {
        for (Iterator<Map.Entry<String, Disposable>> it = map.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry<String, Disposable> entry = it.next();

          Disposable disposable = entry.getValue();
          disposable.dispose();

          it.remove();
        }
        sSubjectDisposableMap.remove(key);
      }
    }
  }

  /**
   * Disposes only the entry named after eventType's simple name, which may be a composite of
   * repeat registrations. The receiver key is dropped once its map is empty.
   */
  public synchronized void unRegister(String key, Class eventType) {
    String logMessage = "unRegister2(" + key + "," + eventType.getSimpleName() + ")";

    if (sSubjectDisposableMap != null && sSubjectDisposableMap.containsKey(key)) {
      HashMap<String, Disposable> map = sSubjectDisposableMap.get(key);
      if (map != null) {
        for (Iterator<Map.Entry<String, Disposable>> it = map.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry<String, Disposable> entry = it.next();
          if (entry.getKey().equals(eventType.getSimpleName())) {
            Disposable disposable = entry.getValue();
            disposable.dispose();
            it.remove();
          }
        }

        // Remove the map if we've removed the only element in it.
        if (map.isEmpty()) {
          sSubjectDisposableMap.remove(key);
        }
      }
    }
  }
}
