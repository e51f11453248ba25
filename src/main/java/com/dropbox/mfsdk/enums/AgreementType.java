/*
 * Lists three agreement kinds; each ordinal follows declaration order: policy 0, terms 1, rules 2.
 */
package com.dropbox.mfsdk.enums;

public enum AgreementType
{
	policy,
	terms,
	rules
}
