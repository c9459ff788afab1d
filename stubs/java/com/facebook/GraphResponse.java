// Stand-in for the Facebook SDK's GraphResponse (com.facebook), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook;

/** The answer to a Graph request; its content is the JSON object handed to the callback with it. */
public class GraphResponse {

    GraphResponse() {
    }
}
