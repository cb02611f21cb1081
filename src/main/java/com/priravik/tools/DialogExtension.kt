package com.priravik.tools

/** The base of the dialog helpers (DialogHelper); it adds no members of its own. */
abstract class DialogExtension
