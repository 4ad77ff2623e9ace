/*
 * Base for the binding classes: holds id, slug and author social links, which are read-only
 * outside and set by Gson through reflection. castMapToListOfObjects turns an untyped value under
 * a key into typed objects. getAllMapObjects flattens nested lists down to their maps, then each
 * map is written back to JSON and parsed as the requested class.
 */
package com.talrivo.salespop.api.bindings

import com.google.gson.Gson

open class BaseObject {
    var id: Int? = null
        private set
    var slug: String? = null
        private set

    var author_facebook   : String? = null
        private set
    var author_twitter    : String? = null
        private set
    var author_linkedin   : String? = null
        private set
    var author_googleplus : String? = null
        private set


    // Converts every map found under key into an instance of clazz by a Gson round trip.
    protected fun <T> castMapToListOfObjects(key:String, objectToCast:Any?, clazz:Class<T>):List<T>?{
        // Non-map input, including null, gives null, while a missing key gives an empty list.
        if(objectToCast is Map<*, *>){
            val gson = Gson()
            val data = objectToCast[key]
            val map = getAllMapObjects(data)
            return ArrayList<T>().apply {
                map.forEach {
                    val jsonStr = gson.toJson(it)
                    val obj = gson.fromJson(jsonStr, clazz)
                    this.add(obj)
                }
            }
        }
        return null
    }

    // Collects all maps, descending into nested lists.
    private fun getAllMapObjects(dataObject:Any?): List<Map<*, *>> {
        val output = ArrayList<Map<*, *>>()
        when(dataObject){
            is ArrayList<*>->{
                dataObject.forEach {
                    output.addAll(getAllMapObjects(it))
                }
            }
            is Map<*, *> ->{
                output.add(dataObject)
            }
        }
        return output
    }

}
