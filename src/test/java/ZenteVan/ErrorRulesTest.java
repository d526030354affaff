package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;

import org.junit.Test;

import cdata.jdbc.googlebigquery.IDriverSQLException;

/** The error rules: code groups to categories, what a chain reports, and the SQLException made from it. */
public class ErrorRulesTest {

  @Test
  public void codeGroupsMapToCategories() {
    assertEquals(ErrorCategory.TCP, ErrorInfo2.categoryForCode(0x10002));
    assertEquals(ErrorCategory.TLS, ErrorInfo2.categoryForCode(0x20001));
    assertEquals(ErrorCategory.OAUTH, ErrorInfo2.categoryForCode(196612));
    assertEquals(ErrorCategory.HTTP, ErrorInfo2.categoryForCode(262145));
    assertEquals(ErrorCategory.SQL, ErrorInfo2.categoryForCode(393220));
    assertEquals(ErrorCategory.STORAGE, ErrorInfo2.categoryForCode(0x80003));
    assertEquals(ErrorCategory.RSB, ErrorInfo2.categoryForCode(327683));
    assertEquals(ErrorCategory.RSB, ErrorInfo2.categoryForCode(0));
    // a record given a code but no category takes the code's; one with neither is a data source error
    assertEquals(ErrorCategory.SQL, new ErrorInfo2(393217, "Syntax error.").getCategory());
    assertEquals(ErrorCategory.HTTP, new ErrorInfo2.Builder().setCode(262145).setMessage("x").build().getCategory());
    assertEquals(ErrorCategory.DATA_SOURCE, new ErrorInfo2.Builder().setMessage("x").build().getCategory());
    assertEquals(ErrorCategory.OAUTH,
        new ErrorInfo2.Builder().setCategory(ErrorCategory.OAUTH).setCode(393220).build().getCategory());
  }

  @Test
  public void chainReportsOutermostMessageAndNewestVendorCode() {
    ErrorChainException chain = new ErrorChainException(ErrorCategory.HTTP, 262145, "inner");
    assertEquals("inner", chain.getMessage());
    assertEquals(262145, chain.getErrorCode());

    ErrorInfo2 vendor = new ErrorInfo2.Builder().setCategory(ErrorCategory.DATA_SOURCE).setCode(7)
        .setMessage("middle").putExtra("exception.vendor_code", "404").build();
    assertSame(chain, ErrorChainException.wrap(chain, vendor));
    assertSame(chain, ErrorChainException.wrap(chain, new ErrorInfo2(ErrorCategory.SQL, 393220, "outer")));
    assertEquals("outer", chain.getMessage());
    assertEquals(404, chain.getErrorCode());

    assertTrue(ErrorChainException.wrap(new SocketTimeoutException(), new ErrorInfo2("t")).getReason()
        instanceof FailureReason.Timeout);
    assertTrue(ErrorChainException.wrap(new ConnectException(), new ErrorInfo2("c")).getReason()
        instanceof FailureReason.ConnectionFailed);
  }

  @Test
  public void sqlExceptionCarriesChainMessageCodeAndState() {
    ErrorChainException chain = new ErrorChainException(ErrorCategory.SQL, 393220, "EXEC has too many parameters");
    SQLException sql = new SqlExceptionFactory2().toSqlException(chain);
    assertTrue(sql instanceof IDriverSQLException);
    assertEquals("EXEC has too many parameters", sql.getMessage());
    assertEquals("HY000", sql.getSQLState());
    assertEquals(393220, sql.getErrorCode());
    assertSame(chain, sql.getCause());

    ErrorChainException.wrap(chain, new ErrorInfo2.Builder().setMessage("Query failed")
        .putExtra("exception.vendor_code", "400").build());
    sql = new SqlExceptionFactory2().toSqlException(chain);
    assertEquals("Query failed", sql.getMessage());
    assertEquals(400, sql.getErrorCode());
  }
}
