/*
 * Holds the mutable soid and secretkey strings; as a plain class it gets no generated equals,
 * hashCode or copy.
 */
package com.norvazo.obvavik.Model

class CompanylistRequest (var soid: String, var secretkey: String) {
}
