/*
 * Holds Spark job settings, rejecting an empty application name with ConfigException;
 * throwStageException defaults from ConstantsModel.
 */
package com.welderel.fif.sparketl.flow

import com.welderel.fif.sparketl.flow.ConstantsModel._
import com.welderel.fif.sparketl.util.StringNullable._

case class ConfigModel(
                        sparkAppName: String,
                        throwStageException: Boolean = stageDefaultThrowException // Throw or not Stage Exception
                      ) {
  // Runs on every construction, including copy.
  if (sparkAppName.isNullOrEmpty) throw new ConfigException("sparkAppName is null or empty")

  override def toString(): String =
    s"ConfigModel(sparkAppName = $sparkAppName, throwStageException = $throwStageException)"
}
