/*
 * Immutable value holding a user's name, phone, hash and token strings.
 */
package com.dorveza.datamodel

data class User(
    val username: String,
    val cellphone: String,
    val firstname: String,
    val lastname: String,
    val hash: String,
    val token: String
)
