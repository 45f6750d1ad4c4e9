package com.calnera.plmql;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import matrix.db.MatrixWriter;

/**
 * Output of the data migration: to the MatrixWriter once one is set, else to the standard output.
 */
public class DataMigrationWriter {

    private Writer writer;

    public DataMigrationWriter(Writer writer) {
        this.writer = writer;
    }

    public void setMatrixWriter(MatrixWriter matrixWriter) {
        writer = matrixWriter;
    }

    public void write(String s) throws IOException {
        if (writer != null) {
            writer.write(s);
        } else {
            System.out.print(s);
        }
    }

    // Writes the number, not a char.
    public void write(long number) throws IOException {
        write(String.valueOf(number));
    }

    // Writes the exception with its stack trace.
    public void write(Exception e) throws IOException {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        write(trace.toString());
    }

    public void writeln(String s) throws IOException {
        write(s + "\n");
    }

    public void writeln(long number) throws IOException {
        writeln(String.valueOf(number));
    }

    public void flush() throws IOException {
        if (writer != null) {
            writer.flush();
        } else {
            System.out.flush();
        }
    }
}
