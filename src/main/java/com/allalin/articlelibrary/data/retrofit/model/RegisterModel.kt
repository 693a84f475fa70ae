/*
 * Holds an error and a result string, both empty by default.
 */
package com.allalin.articlelibrary.data.retrofit.model

class RegisterModel {
    var error = ""
    var result = ""
}
