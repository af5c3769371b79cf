/*
 * Aggregate functions a group-by entry can apply to a field.
 */
package com.jalnerix.repository.group;

public enum Function {
	COUNT, COUNT_DISTINCT, MIN, MAX,SUM, AVG;
}
