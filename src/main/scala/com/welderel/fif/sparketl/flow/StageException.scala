/*
 * Exception type for errors raised by individual stages.
 */
package com.welderel.fif.sparketl.flow

class StageException(message: String) extends Exception(message)
