/*
 * Status code and body, decoded to a requested class, for one HTTP call.
 */
package com.almeren.client.android;

/**
 * An http response
 */
interface ServerResponse {

    int getStatusCode();

    Object getEntity(Class entityClass) throws ApiException;

}
