/*
 * Reads one author row from the tenant's read pool and copies its columns into a new Author. After
 * releasing the connection it hands that author to AuthorAccount.getAccountsOfAuthor. A missing
 * pool, a missing row or any read error ends in null.
 */
package com.minonix.authorManager;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

/**
 * Authors read back from the tenant database.
 */
public class AuthorManager {

	/**
	 * The author of that id in the tenant, with its accounts; null when there is none or the read
	 * fails.
	 */
	public static Author getAuthor(Long tenantId, String authorId) {
		LoggerI log = Log5jImp.getInstance();
		// Null when the tenant has no read pool yet or no database answers; nothing was opened
		// then, so there is nothing to disconnect.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);
		if (odbcAccess == null) {
			return null;
		}
		Author author = null;
		try {
			// Both tenantId and id are bound, so a row of another tenant with the same id is never
			// returned.
			odbcAccess.CreatePrepareStatement("SELECT name, firstName, middleName, lastName, email, influenceScore, birthday, gender, timezone, locale, locationName, bio FROM author WHERE tenantId = ? AND id = ?");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, authorId);
			ResultSet r = odbcAccess.Select();
			if (!r.next()) {
				return null;
			}
			author = new Author();
			author.setTenantId(tenantId);
			author.setId(authorId);
			author.setName(r.getString("name"));
			author.setFname(r.getString("firstName"));
			author.setMname(r.getString("middleName"));
			author.setLname(r.getString("lastName"));
			author.setEmail(r.getString("email"));
			// JDBC gives 0 for a SQL NULL in getDouble, getLong and getInt, so an absent score,
			// birthday or gender reads as 0.
			author.setInfluenceScore(r.getDouble("influenceScore"));
			author.setBirthDate(r.getLong("birthday"));
			author.setGender(r.getInt("gender"));
			author.setTimezone(r.getString("timezone"));
			author.setLocale(r.getString("locale"));
			author.setLocationName(r.getString("locationName"));
			author.setBio(r.getString("bio"));
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: AuthorManager::getAuthor [%s]", authorId);
			return null;
		} finally {
			// Runs on every exit, including both early returns, so the access is released before
			// the accounts are loaded.
			odbcAccess.Disconnect();
		}
		// Reached only with a filled author, since every failing path has already returned.
		AuthorAccount.getAccountsOfAuthor(tenantId, author);
		return author;
	}
}
