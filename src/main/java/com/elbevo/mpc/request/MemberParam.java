/*
 * Reuses Member's fields unchanged as a request parameter type.
 */
package com.elbevo.mpc.request;

import com.elbevo.mpc.model.Member;

public class MemberParam extends Member {
}
