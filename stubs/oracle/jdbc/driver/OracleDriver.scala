// Stand-in for the Oracle JDBC driver, test classpath only: no Oracle server can be had here. It
// takes jdbc:oracle:thin:user/password@//host:port/sid and hands the connection on to an H2
// in-memory database in Oracle mode, one a sid, with the URL's user and password.
package oracle.jdbc.driver

import java.sql.{Connection, Driver, DriverManager, DriverPropertyInfo, SQLException}
import java.util.Properties
import java.util.logging.Logger

class OracleDriver extends Driver {

  private val Url = """^jdbc:oracle:thin:([^/]+)/(.+)@//([^:/]+):(\d+)/(\w+)$""".r

  override def acceptsURL(url: String): Boolean = url != null && Url.pattern.matcher(url).matches()

  override def connect(url: String, info: Properties): Connection = url match {
    case Url(user, password, _, _, sid) =>
      DriverManager.getConnection(s"jdbc:h2:mem:$sid;MODE=Oracle;DB_CLOSE_DELAY=-1", user, password)
    case _ => null
  }

  override def getPropertyInfo(url: String, info: Properties): Array[DriverPropertyInfo] = Array.empty
  override def getMajorVersion: Int = 1
  override def getMinorVersion: Int = 0
  override def jdbcCompliant(): Boolean = false
  override def getParentLogger: Logger = throw new SQLException("no parent logger")
}
