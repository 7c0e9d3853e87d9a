/*
 * Wraps one JDBC connection and keeps at most one plain statement, one prepared statement and one
 * result set, closing the old one in a slot before a new one takes its place. A caller binds a
 * connection, then either runs SQL text through Select or InsertUpdate, or prepares SQL with
 * CreatePrepareStatement, binds values with SetField and runs it through the no-argument Select,
 * InsertUpdate or addBatch and executeBatch. Failures are logged and come back as null, false or
 * negative codes rather than exceptions. commit and rollback act only after setAutoCommit(false),
 * and Disconnect releases everything.
 */
package com.syratec.gnipcn.persistence.db.jdbc.unpooled.jdbcutils;

import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCAccess {
	public JDBCAccess()
	{
		
	}
	public JDBCAccess(Connection c)
	{
		conn = c;
	}
	
	Connection conn = null;
	Statement stm = null;
	ResultSet rst = null;
	PreparedStatement ps = null;

	/**
	 * Replaces the held connection; open statements and result sets are not touched.
	 */
	public void setConnection(Connection connection, String url)
	{
		conn = connection;
	}
	/**
	 * Returns false when there is no open connection or the driver throws, and true once the new
	 * mode is applied.
	 */
	public boolean setAutoCommit(boolean state)
	{
		try
		{
			if (conn == null || conn.isClosed())
				return false;
			conn.setAutoCommit(state);
		}
		catch (Exception e)
		{
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:setAutoCommit setAutoCommit[%s] ", state);
			return false;	
		}
		
		return true;
	}
	
	/**
	 * The mode comes back as the text "true" or "false", or null when there is no open connection
	 * or the check fails; commit and rollback test for "false".
	 */
	public String getAutoCommit()
	{
		try
		{
			if (conn == null || conn.isClosed())
				return null;
			return String.valueOf(conn.getAutoCommit());
		}
		catch (Exception e)
		{
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:getAutoCommit");
			return null;
		}

	}
	
	public boolean commit()
	{
		LoggerI log = Log5jImp.getInstance();
		try
		{
			// Runs only inside a transaction: with autocommit on, or no open connection, it
			// returns false without logging anything.
			if (getAutoCommit() == null || !getAutoCommit().equals("false")) 
				return false;
			if (conn == null || conn.isClosed()){
				log.error("ODBCAccess:commit The autoCommit state is [%s]",getAutoCommit());
				return false;
			}
			conn.commit();

		}
		catch (Exception e)
		{
			log.exception(e, "EXCEPTION: ODBCAccess:commit");
			return false;
		}
		
		return true;
	}
	
	public boolean rollback()
	{
		LoggerI log = Log5jImp.getInstance();
		try
		{
			// Same rule as commit: it rolls back only when autocommit is off.
			if (getAutoCommit() == null || !getAutoCommit().equals("false")) 
				return false;
			if (conn == null || conn.isClosed()){
				log.error("ODBCAccess:rollback The autoCommit state is [%s]",getAutoCommit());
				return false;
			}
			conn.rollback();			
		}
		catch (Exception e)
		{
			log.exception(e, "EXCEPTION: ODBCAccess:rollback");
			return false;
		}
		return true;
	}
	
	/**
	 * Any earlier prepared statement is closed first, dropping its bound values and pending batch;
	 * if prepare fails, ps stays null, so later SetField calls do nothing and executes return
	 * error codes.
	 */
	public void CreatePrepareStatement(String sql)
	{
		if (conn == null)
			return;
		closePStatement();
		try{
			ps = conn.prepareStatement(sql);	
		}
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:CreatePrepareStatement CreatePrepareStatement[%s] ", sql);
		}	
	}
	/**
	 * The index is the 1-based JDBC parameter position; bind errors are only logged, so a caller
	 * cannot see that a bind failed.
	 */
	public void SetField(int index, String value)
	{
		if (ps == null)
			return;
		try
		{
			ps.setString(index, value);
		}
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");
		}
	}
	public void SetField(int index, int value)
	{
		if (ps == null)
			return;
		try
		{
			ps.setInt(index, value);
		}
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");
		}
	}
	/**
	 * The value is unboxed for setLong, so it must not be null.
	 */
	public void SetField(int index, Long value)
	{
		if (ps == null)
			return;
		try
		{
			ps.setLong(index, value);
		}
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");
		}
	}
	public void SetField(int index, Double value)
	{
		if (ps == null)
			return;
		try
		{
			ps.setDouble(index, value);
		}
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");
		}
	}
	/**
	 * length is the number of bytes the driver reads from the stream.
	 */
	public void SetField(int index, InputStream file, int length)
	{
		if (ps == null)
			return;
		try
		{
			ps.setBinaryStream(index, file, length);
		}
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");
		}
	}
	
	/**
	 * Closes in dependency order: the result set, then the statements, then the connection.
	 */
	public void Disconnect()
	{
		closeResultSet();
		closeStatement();
		closePStatement();
		closeConnection();
	}
	
	/**
	 * The field is cleared even when close throws, so later calls see no connection.
	 */
	private void closeConnection() 
	{
		if(conn != null) 
		{
			try 
			{
				conn.close();
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
			conn = null;
		}
	}
	
	private void closeResultSet() 
	{
		if(rst != null) 
		{
			try 
			{
				rst.close();
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
			rst = null;
		}
	}

	private void closeStatement() 
	{
		if(stm != null) 
		{
			try 
			{
				stm.close();
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
			stm = null;
		}
	}
	
	private void closePStatement() 
	{
		if(ps != null) 
		{
			try 
			{
				ps.close();
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
			ps = null;
		}		
	}
	
	
	
	/**
	 * Returns the affected row count, -2 on a MySQL integrity constraint violation such as a
	 * duplicate key, and -1 when there is no connection or on another SQL error; for example, an
	 * UPDATE matching 3 rows returns 3.
	 */
	public int InsertUpdate(String sql)
	{
		int result = -1;

		if (conn == null)
			return -1;
		
		closeStatement();
		
		try
		{
			stm = conn.createStatement();
			try
			{
			result = stm.executeUpdate(sql);
			}
			catch(MySQLIntegrityConstraintViolationException sqle)
			{
				result = -2;  //duplicated
			}
		}		
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:InsertUpdate failed[%s] ", sql);
		}

		return result;
	}
	
	/**
	 * Uses the same codes as InsertUpdate(String); ps stays open, so new SetField values can be
	 * bound and run again.
	 */
	public int InsertUpdate()
	{
		int result = -1;

		if (conn == null)
			return -1;
		
		if (ps == null)
			return -1;
		
		
		try
		{
			try
			{
			result = ps.executeUpdate();
			}
			catch(MySQLIntegrityConstraintViolationException sqle)
			{
				result = -2;  //duplicated
			}
		}		
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:InsertUpdate failed ");
		}

		return result;
	}

	/**
	 * Returns 1 on success, -1 with no connection, -2 with no prepared statement, -3 on failure;
	 * the per-statement counts from executeBatch are discarded.
	 */
	public int executeBatch()
	{
		if (conn == null){
			LoggerI log = Log5jImp.getInstance();
			log.error("ODBCAccess:executeBatch The Connection is null. We cannot proceed.");
			return -1;
		}
		if (ps == null){
			LoggerI log = Log5jImp.getInstance();
			log.error("ODBCAccess:executeBatch The PreparedStament is null. We cannot proceed.");
			return -2;
		}
		
		try{
			ps.executeBatch();
		}
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:executeBatch encountered problems. Some or all commands in the batch could have not completed. ");
			return -3;
		}
		return 1;
	}


	/**
	 * Queues the currently bound values as one batch entry; codes match executeBatch.
	 */
	public int addBatch()
	{
		if (conn == null){
			LoggerI log = Log5jImp.getInstance();
			log.error("ODBCAccess:addBatch The Connection is null. We cannot proceed.");
			return -1;
		}
		if (ps == null){
			LoggerI log = Log5jImp.getInstance();
			log.error("ODBCAccess:addBatch The PreparedStament is null. We cannot proceed.");
			return -2;
		}
		
		try{
			ps.addBatch();
		}
		catch(SQLException sqle){   
			LoggerI log = Log5jImp.getInstance();
			log.exception(sqle, "EXCEPTION: ODBCAccess:addBatch encountered problems. ");
			return -3;
		}
		return 1;
	}

	/**
	 * The result set is also held in rst, so the next Select or Disconnect closes it; the caller
	 * must finish reading before that.
	 */
	public ResultSet Select(String sql)
	{
		ResultSet result = null;

		if (conn == null)
			return null;

		closeResultSet();
		closeStatement();
		
		try
		{
			stm = conn.createStatement();
			rst = stm.executeQuery(sql);
			result = rst;
		}		
		catch (Exception e)
		{
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:Select failed[%s] ", sql);
			result = null;
		}

		return result;
	}
	
	/**
	 * Only the previous result set is closed; the prepared statement is kept for reuse.
	 */
	public ResultSet Select()
	{
		ResultSet result = null;

		if (conn == null)
			return null;

		if (ps == null)
			return null;
		
		closeResultSet();
		
		try
		{
			rst = ps.executeQuery();
			result = rst;
		}		
		catch (Exception e)
		{
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:Select failed ");
			result = null;
		}

		return result;
	}
	
}
