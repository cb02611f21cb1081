/*
 * Application class that inherits BaseApplication and adds nothing of its own.
 */
package com.priravik.priravik

import app.di.BaseApplication

class MaximCloneApplication : BaseApplication()
