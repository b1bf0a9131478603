/*
 * Four outcome values: success, failure, cancellation and an unknown error.
 */
package jp.co.mirevel;

enum ResultCode
{
	SUCCEED,
    FAIL,
    CANCEL,
    UNKNOWN_ERROR,
}
