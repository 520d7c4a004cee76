/*
 * Converts a string value to and from double-quoted field text with C-style escapes, through one
 * shared instance from getInstance. parseField walks the field one character at a time as a small
 * state machine held in the escape variable. Numeric escapes hand their digits to an OctalParser
 * or HexParser until that parser stops accepting, and the built value is then emitted. dumpField
 * works the other way: for each char it chooses a literal, a letter escape or a fixed-width
 * numeric escape, so parseField can read its output back.
 */
package com.brivolor.checkpointreporter.data.codec;

import java.text.ParseException;

/**
 * This class wraps the storing of String values. Strings are basically free-form 
 * character data, except that they must be double-quoted. Any double quotes inside
 * the quoted string must be escaped. Standard C escapes are recognized, including
 * trigraph sequences, octal three-digit escapes, two-digit hex escapes, four-digit
 * unicode escapes, and eight-digit long unicode escapes.
 * 
 * There's only one Codec for string types.
 */
public class StringCodec implements FieldCodec<String> {
    public static final String TYPE_NAME = "string";
    
    private static StringCodec instance = null;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static StringCodec getInstance() {
        if (instance == null) {
           instance = new StringCodec();
        }
        return instance;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    /**
     * Text before the first double quote and after the closing one is ignored, e.g. x = "ab" ;
     * gives ab. A ParseException is thrown when there is no opening quote, when the field ends
     * before the closing quote, or when an escape is malformed.
     */
    @Override
    public String parseField(String field) throws ParseException {
        // Letter escapes and trigraphs add one char each; a numeric escape adds one code point,
        // which is two chars above U+FFFF.
        StringBuilder result = new StringBuilder();
        int start = 0, end;

        // States and escapes
        int escape = ESCAPE_NONE;
        // Index of the backslash that opened the current escape, so error messages can quote the
        // whole sequence from there up to the bad character.
        int escapeStart = 0;
        // Non-null only while a numeric escape is in progress; it is set to null again once the
        // escape's value has been emitted.
        ValueParser valueParser = null;

        // Step 1
        // Scan for the opening double quote.
        while (start < field.length() && field.charAt(start) != '"') {
            start++;
        }
        // Reached when the field has no double quote at all, including when the field is empty.
        if (start >= field.length()) {
            throw new ParseException("Missing start of string delimiter", start);
        }

        // Step 2
        // Scan field, copying as we go.
        end = start + 1;
        // The loop stops right after the closing quote, so trailing text is never examined, and
        // end is left one past that quote.
        while (end < field.length() && escape != ESCAPE_END) {
            char c = field.charAt(end);

            // escape selects how c is read: as plain text, as the letter after a backslash, as
            // part of a ??x trigraph, or as a digit of a numeric escape.
            switch (escape) {
                case ESCAPE_NONE: {
                    switch (c) {
                        case '"': {
                            escape = ESCAPE_END;
                        } break;

                        case '\\': {
                            // Escape is beginning.
                            escape = ESCAPE_BACKSLASH;
                            escapeStart = end;
                        } break;
                        
                        default: {
                            result.append(c);
                        } break;
                    }
                } break;
                
                // c is the character right after a backslash; each letter maps to the control code
                // in the matching CHR_ constant, e.g. backslash n appends 0x0A.
                case ESCAPE_BACKSLASH: {
                    switch (c) {
                        case 'a': {
                            escape = ESCAPE_NONE;
                            result.append(CHR_BEL);
                        } break;
                        
                        case 'b': {
                            escape = ESCAPE_NONE;
                            result.append(CHR_BS);
                        } break;
                        
                        case 'f': {
                            escape = ESCAPE_NONE;
                            result.append(CHR_FF);
                        } break;
                        
                        case 'n': {
                            escape = ESCAPE_NONE;
                            result.append(CHR_LF);
                        } break;

                        case 'r': {
                            escape = ESCAPE_NONE;
                            result.append(CHR_CR);
                        } break;

                        case 't': {
                            escape = ESCAPE_NONE;
                            result.append(CHR_TAB);
                        } break;

                        case 'v': {
                            escape = ESCAPE_NONE;
                            result.append(CHR_VT);
                        } break;

                        // Starts a trigraph written as a backslash, two question marks, then one
                        // mapping character; a bare ? outside an escape is copied unchanged.
                        case '?': {
                            escape = ESCAPE_TRIGRAPH1;
                        } break;

                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        // The first octal digit is already known here, so it goes straight into
                        // the parser and at most two more can follow, e.g. \101 builds 65, which
                        // is appended as A.
                        case '7': {
                            valueParser = new OctalParser(3);
                            valueParser.ingest(c);
                            escape = ESCAPE_OCTAL;
                        } break;

                        // The x, u and U forms have no digit yet; their parsers accept at most 2,
                        // 4 and 8 hex digits.
                        case 'x': {
                            valueParser = new HexParser(2);
                            escape = ESCAPE_HEXADECIMAL;
                        } break;
                        
                        case 'u': {
                            valueParser = new HexParser(4);
                            escape = ESCAPE_UNICODE;
                        } break;
                        
                        case 'U': {
                            valueParser = new HexParser(8);
                            escape = ESCAPE_LONG_UNICODE;
                        } break;
                        
                        case '\\':
                        case '\'':
                        case '"': {
                            escape = ESCAPE_NONE;
                            result.append(c);
                        } break;

                        // The message quotes from the backslash through the rejected character,
                        // e.g. \q.
                        default: {
                            StringBuilder errmsg = new StringBuilder();
                            errmsg.append("Invalid escape sequence: ");
                            errmsg.append(field.substring(escapeStart, end + 1));
                            throw new ParseException(errmsg.toString(), end);
                        }

                    }
                } break;

                // Only a second question mark may follow \?; any other character is rejected.
                case ESCAPE_TRIGRAPH1: {
                    if (c == '?') {
                        escape = ESCAPE_TRIGRAPH2;
                    } else {
                        StringBuilder errmsg = new StringBuilder();
                        errmsg.append("Invalid trigraph sequence: ");
                        errmsg.append(field.substring(escapeStart, end + 1));
                        throw new ParseException(errmsg.toString(), end);
                    }
                } break;

                case ESCAPE_TRIGRAPH2: {
                    // ??= = # | ??/ = \ | ??' = ^ | ??< = { | ??> = } | ??( = [ | ??) = ] | ??! = | | ??- = ~
                    switch (c) {
                        case '=': result.append('#'); break;
                        case '/': result.append('\\'); break;
                        case '\'': result.append('^'); break;
                        case '<': result.append('{'); break;
                        case '>': result.append('}'); break;
                        case '(': result.append('['); break;
                        case ')': result.append(']'); break;
                        case '!': result.append('|'); break;
                        case '-': result.append('~'); break;
                        default: {
                            StringBuilder errmsg = new StringBuilder();
                            errmsg.append("Invalid trigraph sequence: ");
                            errmsg.append(field.substring(escapeStart, end + 1));
                            throw new ParseException(errmsg.toString(), end);
                        }
                    }
                    // Each accepted mapping character ends the trigraph, e.g. \??( appends [.
                    escape = ESCAPE_NONE;
                } break;

                case ESCAPE_HEXADECIMAL:
                case ESCAPE_UNICODE:
                case ESCAPE_LONG_UNICODE:
                // A numeric escape ends when its parser already holds its full count of digits, or
                // when c is not a digit of its base.
                case ESCAPE_OCTAL: {
                    if (valueParser == null) {
                        // Internal error - valueParser should not be null.
                        throw new ParseException("Internal error: valueParser is null", end);
                    }
                    // appendCodePoint throws IllegalArgumentException for a value that is not a
                    // code point, e.g. \UFFFFFFFF builds -1; the catch below turns that into a
                    // ParseException quoting the escape.
                    try {
                        if (valueParser.isValid(c)) {
                            valueParser.ingest(c);
                        } else {
                            // Write the escaped character to the output.
                            switch (escape) {
                                case ESCAPE_HEXADECIMAL: {
                                    result.appendCodePoint(valueParser.value & 0x00FF);
                                } break;
                                case ESCAPE_UNICODE: {
                                    result.appendCodePoint(valueParser.value & 0xFFFF);
                                } break;
                                case ESCAPE_LONG_UNICODE: {
                                    result.appendCodePoint(valueParser.value & 0xFFFFFFFF);
                                } break;
                                case ESCAPE_OCTAL: {
                                    // Three octal digits can exceed a byte: \777 builds 511, and
                                    // the mask emits 511 & 0xFF = 255.
                                    result.appendCodePoint(valueParser.value & 0xFF);
                                }
                            }
                            // Transition back to ESCAPE_NONE state.
                            valueParser = null;
                            
                            // The character that ended the numeric escape is handled here as in
                            // ESCAPE_NONE, so a closing quote or a new backslash directly after
                            // the digits still takes effect, e.g. \x41" appends A and ends the
                            // string.
                            switch (c) {
                                case '"': {
                                    escape = ESCAPE_END;
                                } break;

                                case '\\': {
                                    // Escape is beginning.
                                    escape = ESCAPE_BACKSLASH;
                                    escapeStart = end;
                                } break;
                                
                                default: {
                                    escape = ESCAPE_NONE;
                                    result.append(c);
                                } break;
                            }
                        }
                    } catch (ParseException | IllegalArgumentException ex) {
                        StringBuilder errmsg = new StringBuilder();
                        errmsg.append("Invalid escape sequence: ");
                        errmsg.append(field.substring(escapeStart, end + 1));
                        errmsg.append(" cause: ");
                        errmsg.append(ex.getMessage());
                        throw new ParseException(errmsg.toString(), end);
                    }
                }
                default: {
                    // Unreachable.
                }
            }
            // Each branch that does not throw moves on to the next character, including the branch
            // that found the closing quote.
            end++;
        }
        // Will land one char too far in the string
        end--;

        // If the loop ran off the end of field, escape is not ESCAPE_END; this also covers a
        // numeric escape still open at the end. Otherwise end, stepped back by one, sits on the
        // closing quote.
        if (escape != ESCAPE_END || field.charAt(end) != '"') {
            throw new ParseException("Missing end of string delimiter", end);
        }
        
        return result.toString();
    }

    @Override
    public String dumpField(String value) {
        StringBuilder out = new StringBuilder();
        
        out.append('"');
        
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);

            switch (c) {
                default: {
                    // Numeric escapes are padded so that a following digit is not absorbed.
                    if (c < 0x20) {
                        out.append('\\');
                        out.append(String.format("%03o", (int) c));
                    } else if (c <= 0x7E) {
                        out.append(c);
                    } else if (c <= 0xFF) {
                        out.append("\\x");
                        out.append(Integer.toString(c, 16));
                    } else {
                        out.append("\\u");
                        out.append(String.format("%04x", (int) c));
                    }
                } break;

                case CHR_BEL: {
                    out.append("\\a");
                } break;

                case CHR_BS: {
                    out.append("\\b");
                } break;

                case CHR_TAB: {
                    out.append("\\t");
                } break;

                case CHR_LF: {
                    out.append("\\n");
                } break;

                case CHR_VT: {
                    out.append("\\v");
                } break;

                case CHR_FF: {
                    out.append("\\f");
                } break;

                case CHR_CR: {
                    out.append("\\r");
                } break;

                // Backslash and quote are escaped so that parseField does not read them as the
                // start of an escape or as the end of the string.
                case '\\':
                case '"': {
                    out.append('\\');
                    out.append(c);
                } break;

            }
        }
        
        out.append('"');

        return out.toString();
    }
    
    /**
     * States for parseField's loop. Only their being distinct matters, since they are compared
     * only by switch and !=; ESCAPE_END stops the loop.
     */
    private static final int ESCAPE_NONE = 0x00;
    private static final int ESCAPE_BACKSLASH = 0x10;
    private static final int ESCAPE_TRIGRAPH1 = 0x20;
    private static final int ESCAPE_TRIGRAPH2 = 0x21;
    private static final int ESCAPE_OCTAL = 0x40;
    private static final int ESCAPE_HEXADECIMAL = 0x50;
    private static final int ESCAPE_UNICODE = 0x60;
    private static final int ESCAPE_LONG_UNICODE = 0x70;
    private static final int ESCAPE_END = 0xFF;

    /**
     * Control characters shared by parseField and dumpField, so each letter escape maps the same
     * way in both directions.
     */
    private static final char CHR_BEL = 0x07;
    private static final char CHR_BS  = 0x08;
    private static final char CHR_TAB = 0x09;
    private static final char CHR_LF  = 0x0A;
    private static final char CHR_VT  = 0x0B;
    private static final char CHR_FF  = 0x0C;
    private static final char CHR_CR  = 0x0D;

    /**
     * Private constructor prevents instantiation except through the getInstance() method.
     */
    private StringCodec() {};
}
