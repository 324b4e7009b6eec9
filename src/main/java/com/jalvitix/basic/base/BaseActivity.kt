/*
 * Empty abstract AppCompatActivity that BaseVBActivity builds on as its common base.
 */
package com.jalvitix.basic.base

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
