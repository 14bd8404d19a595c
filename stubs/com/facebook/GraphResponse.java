// Stand-in for the Facebook SDK's graph response (a sign-in service is not rebuilt): the answer
// itself goes to the callback as its JSON object.
package com.facebook;

public class GraphResponse {
}
