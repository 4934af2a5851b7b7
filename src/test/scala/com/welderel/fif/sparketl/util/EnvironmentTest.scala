/*
 * Checks Environment.read against System.getenv for PATH, which must be set, and for a variable
 * assumed to be unset.
 */
package com.welderel.fif.sparketl.util

import com.welderel.fif.sparketl.SparkSuite

class EnvironmentTest extends SparkSuite {

  test("read gives a variable's value, or None when it is unset") {
    assert(Environment.read("PATH") == Some(System.getenv("PATH")))
    assert(Environment.read("SPARKETL_SURELY_UNSET_VARIABLE").isEmpty)
  }
}
