/*
 * Plain holder pairing a comment list response with a result code and average score.
 */
package com.valteza.api.bean.course;

public class CommentListResult2 {
	public int resultCode;
	public CommentListResult commentListResult;
	public double averageScore;
}
