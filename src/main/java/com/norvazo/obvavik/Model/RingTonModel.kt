/*
 * Stores three mutable strings, each set only through the one explicit constructor, which has no
 * defaults.
 */
package com.norvazo.obvavik.Model

class RingTonModel{

    var title:String
    var name:String
    var selectedStatus:String

    constructor( title: String, name: String, selectedStatus:String ) {
        this.title = title
        this.name = name
        this.selectedStatus = selectedStatus
    }
}
