/*
 * Wraps the text of a retrieved SMS for emission on the receiver's stream.
 */
package com.dorveza.datamodel

data class SMSBody(val body: String)
