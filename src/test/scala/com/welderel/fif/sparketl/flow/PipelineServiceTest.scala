/*
 * Drives PipelineService with stages that log each call into a shared ListBuffer. The logged order
 * of read, process, write and get is then compared with what run and test should do, including
 * after a stage fails.
 */
package com.welderel.fif.sparketl.flow

import com.welderel.fif.sparketl.SparkSuite
import org.apache.spark.sql.{Dataset, Row, SparkSession}

import scala.collection.mutable.ListBuffer

class PipelineServiceTest extends SparkSuite {

  private class RecordingStage(name: String, calls: ListBuffer[String], fail: Boolean = false) extends StagePort[Row] {
    private var session: SparkSession = _
    def read(implicit spark: SparkSession): Unit = {
      calls += s"$name read"
      // The throw comes before the session is kept, so a failing stage logs only its read.
      if (fail) throw new StageException(s"$name failed")
      session = spark
    }
    def process(): Unit = calls += s"$name process"
    /**
     * get needs the session saved by read, so it must not be called before read.
     */
    def get(): Dataset[Row] = { calls += s"$name get"; session.range(1).toDF() }
    def write(): Unit = calls += s"$name write"
  }

  test("run executes read, process and write of each stage in the order added") {
    val calls = ListBuffer[String]()
    PipelineService("j1").addStage(new RecordingStage("a", calls)).addStage(new RecordingStage("b", calls)).run()
    assert(calls == Seq("a read", "a process", "a write", "b read", "b process", "b write"))
  }

  test("test shows each stage's data instead of writing it") {
    val calls = ListBuffer[String]()
    PipelineService("j2").addStage(new RecordingStage("a", calls)).test()
    // There is no "a write": test calls get in place of write.
    assert(calls == Seq("a read", "a process", "a get"))
  }

  test("a failing stage stops the run unless throwStageException is false") {
    val stopped = ListBuffer[String]()
    val failing = PipelineService(ConfigModel("j1"))
      .addStage(new RecordingStage("f", stopped, fail = true)).addStage(new RecordingStage("b", stopped))
    intercept[StageException](failing.run())
    assert(stopped == Seq("f read"))

    val goneOn = ListBuffer[String]()
    PipelineService(ConfigModel("j1", throwStageException = false))
      .addStage(new RecordingStage("f", goneOn, fail = true)).addStage(new RecordingStage("b", goneOn)).run()
    // With throwStageException false, the failing stage's process and write are skipped, yet the
    // next stage runs all three steps.
    assert(goneOn == Seq("f read", "b read", "b process", "b write"))
  }

  test("a null config or stage throws PipelineException, an empty app name ConfigException") {
    // The ascription picks the ConfigModel overload of apply, since a bare null would also fit the
    // String one.
    intercept[PipelineException](PipelineService(null: ConfigModel))
    intercept[PipelineException](PipelineService("j1").addStage(null))
    intercept[ConfigException](PipelineService(""))
  }
}
