package app.challenge

import com.priravik.tools.remoteconfig.RemoteConfigManager

/** Where CaptchaManager's captcha settings come from (no member is called yet). */
interface CaptchaChallenge

/** Captcha settings read from remote config. */
class RemoteConfigDnsSource(val remoteConfigManager: RemoteConfigManager) : CaptchaChallenge
