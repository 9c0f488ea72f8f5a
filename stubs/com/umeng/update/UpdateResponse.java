// Stand-in for the Umeng update answer (never produced: the stand-in never finds an update).
package com.umeng.update;

public class UpdateResponse {
}
