package com.obvifen.qx.util;

import com.obvifen.qx.activities.GetJsonData;

/**
 * The car-hire screens' name for GetJsonData: they use its getJsonObject (HTTP GET, the body as a
 * JSON object, null on any failure).
 */
public class GetJsonDataUtils extends GetJsonData {
}
