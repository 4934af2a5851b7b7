// Stand-in for the BigQuery Spark connector, test classpath only: the service can't be had here.
// Registered as the data source "bigquery", it keeps each table as Parquet under the folder that
// the system property bigquery.stub.dir names (target/bigquery by default), applies the "filter"
// option as a row condition on read and honours the save mode on write. "intermediateFormat" is
// accepted and unused, as there is no staging bucket.
package bigquery

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.sources.{BaseRelation, CreatableRelationProvider, DataSourceRegister, RelationProvider, TableScan}
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, Row, SQLContext, SaveMode}

class BigQueryStandIn extends DataSourceRegister with RelationProvider with CreatableRelationProvider {

  override def shortName(): String = "bigquery"

  private def path(parameters: Map[String, String]): String =
    s"${sys.props.getOrElse("bigquery.stub.dir", "target/bigquery")}/${parameters("table")}"

  override def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation = {
    val table = sqlContext.read.parquet(path(parameters))
    val rows = parameters.get("filter").fold(table)(table.where)
    new BaseRelation with TableScan {
      override def sqlContext: SQLContext = rows.sqlContext
      override def schema: StructType = rows.schema
      override def buildScan(): RDD[Row] = rows.rdd
    }
  }

  override def createRelation(sqlContext: SQLContext, mode: SaveMode, parameters: Map[String, String],
                              data: DataFrame): BaseRelation = {
    data.write.mode(mode).parquet(path(parameters))
    createRelation(sqlContext, parameters - "filter")
  }
}
