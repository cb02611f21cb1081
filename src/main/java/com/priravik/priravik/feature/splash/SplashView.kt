/*
 * Splash view contract that adds nothing to BaseViewContract.
 */
package com.priravik.priravik.feature.splash

import com.priravik.priravik.feature.core.BaseViewContract

interface SplashView : BaseViewContract
