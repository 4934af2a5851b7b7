/*
 * Storage-layer exception carrying a message and an optional cause.
 */
package com.welderel.fif.sparketl.dal

class StorageException(message: String, cause: Throwable = null)
  extends Exception(message, cause)
