/*
 * Lists the four stages of authentication, from Idle through SentScramble and AuthSwitch to
 * Authenticated.
 */
package ZenteVan;

enum AuthState 
{ 
	Idle,
	SentScramble,
	AuthSwitch,
	Authenticated
}
