/* Stand-in for the Baidu map SDK's MKShareUrlResult: a search result type that MKSearchListener names; the stand-in
 * search never produces one. */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
