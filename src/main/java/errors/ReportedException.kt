package errors

/** Wraps an error sent to the crash reporter, naming the class it came from. */
class ReportedException(where: String, cause: Throwable) : RuntimeException(where, cause)
