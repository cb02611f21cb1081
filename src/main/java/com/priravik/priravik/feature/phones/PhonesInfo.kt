package com.priravik.priravik.feature.phones

/** The account's phone and the call centre's number, as the session knows them. */
class PhonesInfo(val phone: String?, val callCenterNumber: String?)
