/*
 * Annotation processor that, each round, generates a contract, a Cursor converter and a
 * ContentValues converter for every element annotated DatabaseTable. After that it generates one
 * SQLiteOpenHelper subclass and one content provider that cover all of that round's tables. Each
 * generator receives the processor itself, so it can write its output through writeToFile and this
 * processor's Filer.
 */
package com.rallezo.annotations.core.processors;

import com.rallezo.annotations.api.DatabaseTable;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.TypeSpec;

import java.io.IOException;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

/**
 * Registered for every annotation type, so this runs each round; returning false leaves them all
 * to any later processor.
 */
@SupportedAnnotationTypes("*")
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public class DatabaseColumnsAndConverterProcessor extends AbstractProcessor {

    /**
     * Root package of every generated class. The Prefix constants CONTRACTS and CONVERTERS are
     * appended to it to form the subpackages.
     */
    public static final String PACKAGE_NAME = "com.meltenor.database";

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        for (Element e : roundEnv.getElementsAnnotatedWith(DatabaseTable.class)) {
            ContractGenerator.generateContractClass(e,this);
            ConverterGenerator.generateCursorConverterClass(e, this);
            ConverterGenerator.generateContentValuesConverterClass(e, this);
        }
        // These run once per round over the whole round, not once per element. They run even when
        // the round has no DatabaseTable elements.
        ProviderGenerator.generateDatabaseHelper(roundEnv, this);
        ProviderGenerator.generateDatabaseProvider(roundEnv, this);
        return false;
    }

    private void log(String message) {
        processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message);
    }

    /**
     * Wraps the spec in a JavaFile and writes it with the Filer. An IOException is printed and not
     * rethrown, so the remaining generators still run.
     */
    public void writeToFile(String packageName, TypeSpec clazz) {
        JavaFile javaFile = JavaFile.builder(packageName, clazz).build();
        try {
            javaFile.writeTo(processingEnv.getFiler());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    /**
     * Name parts joined to a table's simple name. For example, element User gives the class
     * com.meltenor.database.contracts.UserContract.
     */
    public interface Prefix {
        String COLUMNS_SUFFIX = "Columns";
        String COLUMN_INDEX_PREFIX = "COLUMN_INDEX_";
        String CONVERTERS = ".converters";
        String DATABASE_PROVIDER = "DatabaseProvider";
        String IS_GETTER_PREFIX = "is";
        String GET_GETTER_PREFIX = "get";
        String CONTRACTS = ".contracts";
        String CONTRACT_SUFFIX = "Contract";
        String CURSOR_CONVERTER_SUFFIX = "CursorConverter";
        String CONTENT_VALUES_CONVERTER_SUFFIX = "ContentValuesConverter";
        String DIR_ID = "_DIR_ID";
        String ITEM_ID = "_ITEM_ID";

    }
}
