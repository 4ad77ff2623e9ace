/*
 * Declares the Retrofit endpoints that fetch an e-book request form and submit its filled-in
 * values, each sent with a fixed User-Agent header. Submission comes in two variants: a
 * form-encoded POST body or a GET query string, and both carry the form ID alongside the field
 * map.
 */
package com.talrivo.salespop.api

import com.talrivo.salespop.api.bindings.EbookForm
import com.talrivo.salespop.api.bindings.EbookFormResult
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Ebook request form REST API
 */
interface EbookFormRestApi {

    @Headers("User-Agent: salespop-mobile-app")
    @GET("/api/hmw/get_fields/mobile_form")
    fun getForm(): Call<EbookForm>

    @Headers("User-Agent: salespop-mobile-app")
    @FormUrlEncoded
    @POST("/api/hmw/set_fields")
    fun setForm(@FieldMap params: Map<String, String>,
                @Field("formID") formId: String): Call<EbookFormResult>

    /**
     * Carries the same payload as setForm, but every map entry and formID are appended to the URL
     * query string instead of a body.
     */
    @Headers("User-Agent: salespop-mobile-app")
    @GET("/api/hmw/set_fields")
    fun setFormAsQuery(@QueryMap params: Map<String, String>,
                @Query("formID") formId: String): Call<EbookFormResult>
}
