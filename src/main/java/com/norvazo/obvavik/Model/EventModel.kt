/*
 * Holds one event record in mutable fields: heading, image, description, like and dislike counts,
 * message and approval statuses, creation time as text, and the poster's company, name and photo;
 * being a data class, it gets value equality and copy.
 */
package com.norvazo.obvavik.Model

data class EventModel(
    var id: Int,
    var event_heading: String,
    var so_login_id_fk: String,
    var event_image: String,
    var event_description: String,
    var event_likes: Int,
    var event_dis_likes: Int,
    var msg_status: Int,
    var created_at: String,
    var approval_status: Int,
    var sa_company_name: String,
    var sa_emp_name: String,
    var sa_photo: String,
    )
