/*
 * Builds or reuses a Spark session when constructed, collects stages in insertion order through
 * addStage, and runs them one after another on run or test. Each stage is read, then processed,
 * then either written (run) or has its dataset printed with show (test). A stage failure is either
 * rethrown or logged, depending on config.throwStageException. The queue is never drained, so
 * calling run twice repeats every stage.
 */
package com.welderel.fif.sparketl.flow

import org.apache.log4j.Logger
import org.apache.spark.sql.SparkSession

import scala.collection.mutable

class PipelineService private(config:ConfigModel) {

  if(config==null) throw new PipelineException("config is null")

  /**
   * Implicit so that stage.read below receives this session without passing it explicitly.
   */
  implicit val spark: SparkSession = Spark.getOrCreateSession(config)
  private val logger: Logger  = Logger.getLogger(getClass)
  private val stages: mutable.Queue[StagePort[_]] = mutable.Queue[StagePort[_]]()

  /**
   * Returns this so that calls can be chained, for example
   * PipelineService(cfg).addStage(a).addStage(b).run().
   */
  def addStage(stage:StagePort[_]):PipelineService = {
    if(stage==null) throw new PipelineException("stage is null")
    stages += stage
    this
  }

  private def execute(test:Boolean=false):Unit = {

    val name = if(test) "Test" else "Running"
    val numStages = stages.length
    logger.info(s"$name $numStages stages")

    stages.foreach(stage => try {
      val stageName = stage.getClass.getSimpleName
      logger.info(s"Starting stage $stageName")
      logger.info("- Read")
      stage.read
      logger.info("- Process")
      stage.process()
      if(test) {
        logger.info("- Get")
        stage.get().show()
      } else {
        logger.info("- Write")
        stage.write()
      }
      logger.info(s"Done stage $stageName")
    } catch {
      case ex: Throwable =>
        // Rethrowing ends the foreach and skips all later stages, while logging lets the loop go
        // on to the next stage.
        if(config.throwStageException) throw ex else logger.error(ex.getMessage,ex)
    })

    logger info s"$name done"
  }

  def run():Unit = execute()
  def test():Unit = execute(test=true)

}

object PipelineService {
  def apply(config: ConfigModel): PipelineService = new PipelineService(config)
  def apply(appName:String): PipelineService = PipelineService(new ConfigModel(appName))
}
