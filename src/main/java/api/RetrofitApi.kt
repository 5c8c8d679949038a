/*
 * The app's Retrofit service.
 */
package api

interface RetrofitApi
