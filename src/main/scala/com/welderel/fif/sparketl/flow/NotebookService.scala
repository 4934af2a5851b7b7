/*
 * Gives notebook code a shared Spark session and context, created lazily under the notebook app
 * name.
 */
package com.welderel.fif.sparketl.flow

import com.welderel.fif.sparketl.flow.ConstantsModel._
import org.apache.log4j.Logger

import org.apache.spark.SparkContext
import org.apache.spark.sql.SparkSession

object NotebookService {

  lazy val spark: SparkSession =
    Spark.getOrCreateSession(ConfigModel(sparkAppName = notebookServiceAppName))
  lazy val sc: SparkContext = spark.sparkContext

  // Logged once when the object first initializes, before the lazy session is built.
  Logger.getLogger(this.getClass).info(notebookServiceWelcome)
}
