/*
 * Declares an empty response class with no fields or methods of its own.
 */
package com.teltalio.model.response;

public class UnionResponse {
}
