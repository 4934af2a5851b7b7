/*
 * Exception type for pipeline setup errors, such as null arguments.
 */
package com.welderel.fif.sparketl.flow

class PipelineException(message: String) extends Exception(message)
