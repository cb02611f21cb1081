package com.priravik.priravik.feature.profile

/** Saving was refused: a required profile field is empty. */
class EmptyFieldsException : Exception()

/** The server refused to delete the profile, with its message. */
class DeleteProfileException(message: String) : Exception(message)
