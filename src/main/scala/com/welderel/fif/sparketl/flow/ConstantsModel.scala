/*
 * Shared literals for the sparketl package: Spark settings, flow defaults, and the format names
 * and option keys passed to Spark readers and writers.
 */
package com.welderel.fif.sparketl.flow

private[sparketl] object ConstantsModel {

  /***** Config *****/

  val notebookServiceAppName: String = "NotebookService"
  val notebookServiceWelcome: String = "Running Notebook Service!"

  /***** Spark *****/

  val sparkEnvVariable: String = "SPARK_ENV_LOADED"
  /**
   * Runs Spark locally with one worker thread per available core.
   */
  val sparkLocalMaster: String = "local[*]"
  val sparkSchedulerKey: String = "spark.scheduler.mode"
  /**
   * Paired with sparkSchedulerKey so that jobs in one application share resources fairly instead
   * of first-in-first-out.
   */
  val sparkSchedulerValue: String = "FAIR"

  /***** Flow *****/

  val storageDefaultOverwrite = false
  /**
   * Default for ConfigModel.throwStageException.
   */
  val stageDefaultThrowException = true
  val settingsFilePath: String = "settings.properties"

  /***** Data *****/

  val avroFormat: String = "avro"

  val bigqueryOptFormat: String = "bigquery"
  val bigqueryOptTable: String = "table"
  val bigqueryOptIntermediateFormat: String = "intermediateFormat"
  val bigqueryValIntermediateFormat: String = "orc"

  val saveModeOverwrite: String = "overwrite"
  val saveModeAppend: String = "append"
  val saveModeErrorIfExists: String = "errorIfExists"

  val csvOptSeparator: String = "sep"
  val csvOptQuote: String = "quote"
  val csvOptHeader: String = "header"

  val oracleOptDriver: String = "driver"
  val oracleOptUrl: String = "url"
  val oracleOptQuery: String = "query"
  /**
   * Spark JDBC option keys: dbtable names the table, and customSchema overrides column types on
   * read.
   */
  val oracleOptTable: String = "dbtable"
  val oracleOptFetch: String = "fetchsize"
  val oracleOptBatch: String = "batchsize"
  val oracleOptSchema: String = "customSchema"
  /**
   * The format and driver class that the Oracle adapter passes to Spark's JDBC source.
   */
  val oracleOptFormat: String = "jdbc"
  val oracleJdbcDriver: String = "oracle.jdbc.driver.OracleDriver"

  /***** HPD-In-Memory-Encryption *****/
    
  val encryptNameAesBase64: String = "AES-CORP"
  val encryptNameAesText: String = "AES-DF"
  val encryptNameAesAuto: String = "AES"
  val encryptNameFpe: String = "FPE"
}
