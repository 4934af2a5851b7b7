/*
 * Loads the result of one SQL query from an Oracle database into a Spark row dataset over JDBC; it
 * serves reads only, and write always throws StorageException. The constructor rejects empty
 * connection fields, an empty query, and a port or fetch size below one, while the schema is
 * checked only when read runs. Read failures are rethrown as StorageException with the original
 * message and cause.
 */
package com.welderel.fif.sparketl.dal

import com.welderel.fif.sparketl.util.IntegerValidate._
import com.welderel.fif.sparketl.util.StringNullable._
import com.welderel.fif.sparketl.flow.ConstantsModel
import org.apache.log4j.Logger
import org.apache.spark.sql.{Dataset, Row, SparkSession}

class OracleQueryRowStorageAdapter(
                                    host: String,
                                    port: Int,
                                    username: String,
                                    password: String,
                                    sid: String,
                                    query: String,
                                    schema: String,
                                    fetchSize: Int = 1000
                                  ) extends StoragePort[Row] {

  if (host.isNullOrEmpty) {
    throw new StorageException(s"host is null or empty")
  }

  if (port.isLowerThanOne) {
    throw new StorageException(s"port is lower than one")
  }

  if (sid.isNullOrEmpty) {
    throw new StorageException(s"sid is null or empty")
  }

  if (username.isNullOrEmpty) {
    throw new StorageException(s"username is null or empty")
  }

  if (password.isNullOrEmpty) {
    throw new StorageException(s"password is null or empty")
  }

  if (query.isNullOrEmpty) {
    throw new StorageException(s"query is null or empty")
  }

  if (fetchSize.isLowerThanOne) {
    throw new StorageException(s"fetchSize is lower than one")
  }

  private val logger = Logger.getLogger(getClass)

  /**
   * Built on first use: user 'u', password 'p', host 'db', port 1521 and sid 'orcl' give
   * jdbc:oracle:thin:u/p@//db:1521/orcl.
   */
  lazy val url = s"jdbc:oracle:thin:$username/$password@//$host:$port/$sid"

  override def read(implicit spark: SparkSession): Dataset[Row] = {
    // The check sits here rather than in the constructor, so an adapter without a schema can be
    // built but not read from.
    if (schema.isNullOrEmpty) {
      throw new StorageException("schema is null or empty")
    }
    try {
      logger.info(s"Reading (host = $host, port = $port, sid = $sid, schema = $schema):\n$query")
      spark.read.format(ConstantsModel.oracleOptFormat)
        .option(ConstantsModel.oracleOptDriver, ConstantsModel.oracleJdbcDriver)
        .option(ConstantsModel.oracleOptUrl, url)
        .option(ConstantsModel.oracleOptQuery, query)
        .option(ConstantsModel.oracleOptFetch, fetchSize)
        .option(ConstantsModel.oracleOptSchema, schema)
        .load()
    } catch {
      case ex: Throwable => throw new StorageException(ex.getMessage, ex.getCause)
    }
  }

  override def write(data: Dataset[Row]): Unit = {
    // Always throws, whatever the dataset, so this adapter cannot serve as a write target.
    throw new StorageException("query can be write. use OracleTableRowStorageAdapter")
  }
}
