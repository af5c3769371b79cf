/*
 * Update statement that exposes its positional parameters as an array.
 */
package com.jalnerix.dao;

public interface UpdateSqlable extends Sqlable {

    Object[] getParamList();

}
