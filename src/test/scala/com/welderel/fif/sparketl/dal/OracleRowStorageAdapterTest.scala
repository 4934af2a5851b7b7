/*
 * Tests the Oracle adapters: the table adapter writes to and reads a named table typed by its DDL
 * schema, the query adapter only reads its SQL's result, and both check their arguments.
 */
package com.welderel.fif.sparketl.dal

import com.welderel.fif.sparketl.SparkSuite
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{IntegerType, LongType}

class OracleRowStorageAdapterTest extends SparkSuite {

  private def table(name: String, schema: String = "ID INT, NAME STRING") =
    new OracleTableRowStorageAdapter("localhost", 1521, "etl", "secret", "ORCL", name, schema)

  /**
   * The query schema types ID as LONG, so its rows come back with Long ids such as 2L, unlike the
   * table adapter's INT.
   */
  private def query(sql: String, schema: String = "ID LONG, NAME STRING") =
    new OracleQueryRowStorageAdapter("localhost", 1521, "etl", "secret", "ORCL", sql, schema)

  private def writePeople(name: String): Unit =
    // The people columns are renamed to upper case to match the ID and NAME of the adapters'
    // schemas.
    table(name).write(people((1, "ann"), (2, "bob"), (3, "cy")).toDF("ID", "NAME"))

  test("the table adapter writes rows into a table, appends to it when it exists and reads them back typed") {
    writePeople("PEOPLE")
    val read = table("PEOPLE").read
    assert(read.schema("ID").dataType == IntegerType)
    assert(read.collect().toSet == Set(Row(1, "ann"), Row(2, "bob"), Row(3, "cy")))
    // The count of 6 needs PEOPLE to start empty, which is why the query test writes to its own
    // table, CLIENTS.
    writePeople("PEOPLE")
    assert(table("PEOPLE").read.count() == 6)
  }

  test("the query adapter reads the query's rows typed by its schema and refuses to write") {
    writePeople("CLIENTS")
    val adapter = query("SELECT ID, NAME FROM CLIENTS WHERE ID > 1")
    val read = adapter.read
    assert(read.schema("ID").dataType == LongType)
    assert(read.collect().toSet == Set(Row(2L, "bob"), Row(3L, "cy")))
    intercept[StorageException](adapter.write(read))
  }

  test("missing fields, a port or size under one and an empty schema on read throw StorageException") {
    // Taking the adapter by name makes its construction run inside intercept, where the exception
    // is caught.
    def refused(adapter: => StoragePort[Row]): StorageException = intercept[StorageException](adapter)
    // Each tuple blanks one of host, user, password or sid, or sets the port to 0, and both
    // adapters must refuse it.
    for ((host, port, user, password, sid) <- Seq(("", 1521, "etl", "secret", "ORCL"), ("localhost", 0, "etl", "secret", "ORCL"),
      ("localhost", 1521, "", "secret", "ORCL"), ("localhost", 1521, "etl", "", "ORCL"), ("localhost", 1521, "etl", "secret", ""))) {
      refused(new OracleTableRowStorageAdapter(host, port, user, password, sid, "T", "ID INT"))
      refused(new OracleQueryRowStorageAdapter(host, port, user, password, sid, "SELECT 1", "ID INT"))
    }
    refused(table(""))
    refused(query(""))
    refused(new OracleTableRowStorageAdapter("localhost", 1521, "etl", "secret", "ORCL", "T", "ID INT", fetchSize = 0))
    refused(new OracleTableRowStorageAdapter("localhost", 1521, "etl", "secret", "ORCL", "T", "ID INT", batchSize = 0))
    refused(new OracleQueryRowStorageAdapter("localhost", 1521, "etl", "secret", "ORCL", "SELECT 1", "ID INT", 0))
    // An empty schema passes construction and is only refused when read is called.
    intercept[StorageException](table("PEOPLE", "").read)
    intercept[StorageException](query("SELECT 1", "").read)
  }
}
