/*
 * Checks Spark.getOrCreateSession and NotebookService, stopping any running session first so that
 * a fresh one is built and its settings can be seen.
 */
package com.welderel.fif.sparketl.flow

import com.welderel.fif.sparketl.SparkSuite
import org.apache.spark.sql.SparkSession

import java.io.File
import java.nio.file.Files

class SparkTest extends SparkSuite {

  /**
   * Stops the running session and clears both registrations, so the next getOrCreateSession call
   * has no session to return and builds one.
   */
  private def stopSession(): Unit = {
    SparkSession.getActiveSession.foreach(_.stop())
    SparkSession.clearActiveSession()
    SparkSession.clearDefaultSession()
  }

  test("getOrCreateSession builds a local FAIR session with settings.properties in spark.conf, then returns it") {
    val settings = new File("settings.properties")
    // The test writes and then deletes settings.properties in the working directory, so it is
    // skipped when a file of that name is already there.
    assume(!settings.exists(), "a settings.properties of the user's own is in the working directory")
    stopSession()
    Files.write(settings.toPath, "spark.sparketl.test.key=from-settings\n".getBytes)
    try {
      val session = Spark.getOrCreateSession(ConfigModel("j3"))
      assert(session.conf.get("spark.sparketl.test.key") == "from-settings")
      assert(session.conf.get("spark.scheduler.mode") == "FAIR")
      assert(session.sparkContext.appName == "j3")
      assert(session.sparkContext.master == "local[*]")
      assert(Spark.getOrCreateSession(ConfigModel("other")) eq session)
    } finally settings.delete()
  }

  test("NotebookService gives the session named NotebookService and its SparkContext") {
    stopSession()
    assert(NotebookService.spark.sparkContext.appName == "NotebookService")
    assert(NotebookService.sc eq NotebookService.spark.sparkContext)
  }
}
