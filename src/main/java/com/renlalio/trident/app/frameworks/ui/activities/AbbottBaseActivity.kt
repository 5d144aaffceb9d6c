/*
 * Declares an empty abstract subclass of AppCompatActivity that adds no behaviour of its own.
 */
package com.renlalio.trident.app.frameworks.ui.activities

import androidx.appcompat.app.AppCompatActivity

abstract class AbbottBaseActivity : AppCompatActivity()
