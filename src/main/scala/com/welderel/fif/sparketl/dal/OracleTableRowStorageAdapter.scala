/*
 * Reads and writes Spark row datasets against an Oracle table through Spark's JDBC source. The
 * constructor rejects bad connection settings up front. read and write share the lazily built
 * thin-driver URL, and both wrap any failure in StorageException.
 */
package com.welderel.fif.sparketl.dal

import com.welderel.fif.sparketl.flow.ConstantsModel._
import com.welderel.fif.sparketl.util.IntegerValidate._
import com.welderel.fif.sparketl.util.StringNullable._
import org.apache.log4j.Logger
import org.apache.spark.sql.{Dataset, Row, SparkSession}

class OracleTableRowStorageAdapter(host: String,
                                   port: Int,
                                   username: String,
                                   password: String,
                                   sid: String,
                                   table: String,
                                   schema: String,
                                   fetchSize: Int = 1000,
                                   batchSize: Int = 1000) extends StoragePort[Row] {

  // These checks run at construction, so no adapter exists with a missing host, sid, credential or
  // table, or with a port, fetchSize or batchSize for which isLowerThanOne holds; schema is
  // checked only in read.
  if (host.isNullOrEmpty) throw new StorageException("host is null or empty")
  if (port.isLowerThanOne) throw new StorageException("port is lower than one")
  if (sid.isNullOrEmpty) throw new StorageException("sid is null or empty")
  if (username.isNullOrEmpty) throw new StorageException("username is null or empty")
  if (password.isNullOrEmpty) throw new StorageException("password is null or empty")
  if (table.isNullOrEmpty) throw new StorageException("table is null or empty")
  if (fetchSize.isLowerThanOne) throw new StorageException("fetchSize is lower than one")
  if (batchSize.isLowerThanOne) throw new StorageException("batchSize is lower than one")

  private val logger: Logger = Logger.getLogger(this.getClass)

  /**
   * Built on first use; for example username u, password p, host db, port 1521 and sid ORCL give
   * jdbc:oracle:thin:u/p@//db:1521/ORCL.
   */
  lazy val url: String = s"jdbc:oracle:thin:$username/$password@//$host:$port/$sid"

  override def read(implicit spark: SparkSession): Dataset[Row] = {
    // schema feeds Spark's customSchema option, which sets column types for the read, so read
    // requires it but write does not.
    if (schema.isNullOrEmpty) throw new StorageException("schema is null or empty")

    try {
      logger.info(s"Reading $table (host = $host, port = $port, sid = $sid, schema = $schema)")
      spark
        .read
        .format(oracleOptFormat)
        .option(oracleOptDriver, oracleJdbcDriver)
        .option(oracleOptUrl, url)
        .option(oracleOptTable, table)
        .option(oracleOptFetch, fetchSize)
        .option(oracleOptSchema, schema)
        .load()
    } catch {
      // The new exception takes the caught throwable's message and that throwable's cause, not the
      // throwable itself.
      case ex: Throwable => throw new StorageException(ex.getMessage, ex.getCause)
    }
  }

  override def write(data: Dataset[Row]): Unit = {
    try {
      logger.info(s"Writing $table (host = $host, port = $port, sid = $sid)")
      // Append mode inserts rows into the existing table, sending batchSize rows per JDBC batch.
      data
        .write
        .format(oracleOptFormat)
        .mode(saveModeAppend)
        .option(oracleOptDriver, oracleJdbcDriver)
        .option(oracleOptUrl, url)
        .option(oracleOptTable, table)
        .option(oracleOptBatch, batchSize)
        .save()
    } catch {
      case ex: Throwable => throw new StorageException(ex.getMessage, ex.getCause)
    }
  }
}
