/*
 * Lists eight scope states: empty and non-empty array, object and document, a dangling name, and
 * closed.
 */
package unnamed;

enum JsonTokenType {
  EMPTY_ARRAY,

  NONEMPTY_ARRAY,

  EMPTY_OBJECT,

  DANGLING_NAME,

  NONEMPTY_OBJECT,

  EMPTY_DOCUMENT,

  NONEMPTY_DOCUMENT,

  CLOSED,
}
