/*
 * Holds one currency name; RegisterActivity.contains is tested against lists of these, matching by
 * name.
 */
package com.midazo.ibet567.adapter

class CurrencyModel(val name: String)
