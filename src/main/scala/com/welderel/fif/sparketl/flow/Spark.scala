/*
 * Returns the thread's active SparkSession if there is one; otherwise it builds a session with the
 * config's app name and a fixed scheduler setting. That new session uses a local master unless the
 * cluster environment variable is present. It then copies every property from the settings file
 * into spark.conf and marks the session active.
 */
package com.welderel.fif.sparketl.flow

import java.io.{File, FileReader}
import java.util.Properties

import org.apache.log4j.Logger
import org.apache.spark.sql.SparkSession

object Spark {

  private val logger: Logger = Logger.getLogger(classOf[Spark])

  private def loadSparkSettingsFileInto(spark:SparkSession):Unit = {
    val file = new File(ConstantsModel.settingsFilePath)
    // A missing settings file only logs a warning, and session creation still succeeds.
    if(file.exists()) {
      logger.info(s"Reading ${ConstantsModel.settingsFilePath} into spark.conf")
      val properties: Properties = new Properties()
      val reader = new FileReader(ConstantsModel.settingsFilePath)
      try properties.load(reader) finally reader.close()
      val names = properties.propertyNames()
      while(names.hasMoreElements) {
        val name = names.nextElement.toString
        val value = properties.getProperty(name)
        logger.info(s"- $name: $value")
        spark.conf.set(name,value)
      }
    } else {
      logger.warn(s"Cannot read settings file: ${ConstantsModel.settingsFilePath}")
    }
  }

  private def runInsideCluster: Boolean = sys.env.contains(ConstantsModel.sparkEnvVariable)

  private def createSession(config:ConfigModel):SparkSession = {
    val builder= SparkSession.builder()
      .config(ConstantsModel.sparkSchedulerKey, ConstantsModel.sparkSchedulerValue)
      .appName(config.sparkAppName)
    if (runInsideCluster)
      builder.getOrCreate()
    else
      builder.master(ConstantsModel.sparkLocalMaster).getOrCreate()
  }

  def getOrCreateSession(config:ConfigModel):SparkSession = {
    try {
      // SparkSession.active throws when no session exists; the catch-all treats any failure as
      // "create one".
      SparkSession.active
    } catch {
      case _:Throwable =>
        logger.info(s"Setting SparkSession: $config")
        val spark = createSession(config)
        // The settings file is applied only to newly created sessions, not to a session that was
        // already active.
        loadSparkSettingsFileInto(spark)
        SparkSession.setActiveSession(spark)
        spark
    }
  }

}

/**
 * Gives classOf[Spark] a class to name the logger.
 */
class Spark {

}
