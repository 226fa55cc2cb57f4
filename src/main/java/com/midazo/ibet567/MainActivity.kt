/*
 * An activity that adds nothing to AppCompatActivity; a completed registration is expected to
 * start it with extras.
 */
package com.midazo.ibet567

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
