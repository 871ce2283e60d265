/*
 * Generates, as JavaPoet source text, the DatabaseHelper (a SQLiteOpenHelper) and the
 * DatabaseProvider content provider for every DatabaseTable element in a round. Each table is
 * reached through its generated contract class, whose constants (CREATE_TABLE, TABLE_NAME,
 * CONTENT_URI and so on) the emitted code refers to by name. The provider's methods all switch on
 * URI_MATCHER.match(uri), and their case labels are the Config constant names built in
 * addStaticBlockAndFields. Those constant names are assembled as strings in several methods with
 * the same pattern, and the pattern must stay identical everywhere or the generated code will not
 * compile.
 */
package com.rallezo.annotations.core.processors;

import com.rallezo.annotations.api.CustomURI;
import com.rallezo.annotations.api.DatabaseTable;
import com.rallezo.annotations.api.Virtual;
import com.rallezo.annotations.api.VirtualIndex;
import com.rallezo.annotations.core.processors.DatabaseColumnsAndConverterProcessor.Prefix;
import com.rallezo.annotations.core.superclasses.ContentProviderConfig;
import com.rallezo.annotations.core.superclasses.DatabaseConfig;
import com.rallezo.annotations.utils.Utils;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;

import static com.rallezo.annotations.core.processors.DatabaseColumnsAndConverterProcessor.PACKAGE_NAME;

public class ProviderGenerator {


    /**
     * Emits a final DatabaseHelper whose constructor passes DatabaseConfig.NAME and
     * DatabaseConfig.VERSION to SQLiteOpenHelper, with a null cursor factory. onCreate executes,
     * in the order the round returns the elements, the creation SQL taken from each table's
     * contract.
     */
    public static void generateDatabaseHelper(RoundEnvironment roundEnvironment, DatabaseColumnsAndConverterProcessor processor) {
        final TypeSpec.Builder clazz = TypeSpec.classBuilder("DatabaseHelper")
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL);
        clazz.superclass(ClassName.get("android.database.sqlite", "SQLiteOpenHelper"));
        MethodSpec.Builder constructor = MethodSpec.constructorBuilder()
                .addParameter(ClassName.get("android.content", "Context"), "context")
                .addStatement("super(context, $T.NAME, null, $T.VERSION)", DatabaseConfig.class, DatabaseConfig.class);
        clazz.addMethod(constructor.build());

        //onCreate method
        MethodSpec.Builder onCreate = MethodSpec.methodBuilder("onCreate")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(ClassName.get("android.database.sqlite", "SQLiteDatabase"), "db");
        for (Element e : roundEnvironment.getElementsAnnotatedWith(DatabaseTable.class)) {
            onCreate.addStatement("db.execSQL($T.CREATE_TABLE)", ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS, e.getSimpleName().toString() + Prefix.CONTRACT_SUFFIX));
            // Virtual tables also execute CREATE_VIRTUAL_TABLE, plus one CREATE_INDEX_ statement
            // for each enclosed member annotated VirtualIndex. That constant's suffix is
            // Utils.devideWords applied to the member's simple name with "_", upper-cased, so the
            // contract must declare a constant of exactly that name.
            if (e.getAnnotation(Virtual.class) != null) {
                onCreate.addStatement("db.execSQL($T.CREATE_VIRTUAL_TABLE)", ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS, e.getSimpleName().toString() + Prefix.CONTRACT_SUFFIX));
                for (Element element : e.getEnclosedElements()) {
                    if (element.getAnnotation(VirtualIndex.class) != null) {
                        onCreate.addStatement("db.execSQL($T.CREATE_INDEX_" + Utils.devideWords(element.getSimpleName().toString(), "_").toUpperCase() + ")", ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS, e.getSimpleName().toString() + Prefix.CONTRACT_SUFFIX));
                    }
                }
            }
        }

        clazz.addMethod(onCreate.build());
        //onUpgrade method
        addOnUpgradeMethod(clazz, roundEnvironment);
        processor.writeToFile(PACKAGE_NAME, clazz.build());
    }

    /**
     * The generated onUpgrade acts only when oldVersion is lower than newVersion. It then executes
     * every table's DROP_TABLE and calls onCreate, so stored rows are discarded rather than
     * migrated. Equal or lower versions leave the database untouched.
     */
    private static void addOnUpgradeMethod(TypeSpec.Builder clazz, RoundEnvironment roundEnvironment) {
        MethodSpec.Builder onUpgrade = MethodSpec.methodBuilder("onUpgrade")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(ClassName.get("android.database.sqlite", "SQLiteDatabase"), "db")
                .addParameter(TypeName.INT, "oldVersion")
                .addParameter(TypeName.INT, "newVersion");
        onUpgrade.addCode("if (oldVersion < newVersion){ \n");
        for (Element e : roundEnvironment.getElementsAnnotatedWith(DatabaseTable.class)) {
            onUpgrade.addStatement("db.execSQL($T.DROP_TABLE)", ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS, e.getSimpleName().toString() + Prefix.CONTRACT_SUFFIX));
        }
        // onCreate is called after all drops, so every table is recreated from the current
        // contracts.
        onUpgrade.addStatement("onCreate(db)");
        onUpgrade.addStatement("\n }");
        clazz.addMethod(onUpgrade.build());
    }

    /**
     * Emits DatabaseProvider, a subclass of SecureDatabaseProvider. URI_MATCHER is declared static
     * final with no initializer, so its single assignment must come from the static block that
     * addStaticBlockAndFields builds. That call also returns the nested Config interface holding
     * the integer match codes that every switch below names.
     */
    public static void generateDatabaseProvider(RoundEnvironment roundEnvironment, DatabaseColumnsAndConverterProcessor processor) {
        final TypeSpec.Builder clazz = TypeSpec.classBuilder(DatabaseColumnsAndConverterProcessor.Prefix.DATABASE_PROVIDER)
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL);
        ClassName className = ClassName.get("com.rallezo.database", "SecureDatabaseProvider");
        clazz.superclass(className);
        //fields
        clazz.addField(FieldSpec.builder(ClassName.get("android.content", "UriMatcher"), "URI_MATCHER", Modifier.FINAL, Modifier.STATIC, Modifier.PRIVATE).build());
        TypeSpec.Builder config = addStaticBlockAndFields(roundEnvironment, clazz);
        //getNewDatabaseHelper method
        MethodSpec.Builder getNewDatabaseHelper = MethodSpec.methodBuilder("getNewDatabaseHelper")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PROTECTED)
                .returns(ClassName.get("android.database.sqlite", "SQLiteOpenHelper"))
                .addStatement(" return new $T(getContext())", ClassName.get(PACKAGE_NAME, "DatabaseHelper"));
        clazz.addMethod(getNewDatabaseHelper.build());


        clazz.addType(config.build());
        // Each of these emits a switch whose case labels are Config constant names. The builder
        // methods only append text, so their call order decides member order in the output and
        // nothing else.
        addGetSimpleSelectionBuilderMethod(roundEnvironment, clazz);
        addInsertMethod(roundEnvironment, clazz);
        addUpdateMethod(roundEnvironment, clazz);
        addGetTypeMethod(roundEnvironment, clazz);
        addQueryMethod(clazz, roundEnvironment);
        addDeleteMethod(clazz);
        processor.writeToFile(PACKAGE_NAME, clazz.build());
    }

    /**
     * Each CustomURI element gets a case that creates a new instance of the annotated type and
     * returns its makeQuery result. The annotated type therefore needs a no-argument constructor.
     * Any other code falls to default, where getSimpleSelectionBuilder either routes the query to
     * a table or throws for codes it does not list.
     */
    private static void addQueryMethod(TypeSpec.Builder clazz, RoundEnvironment roundEnvironment) {
        MethodSpec.Builder query = MethodSpec.methodBuilder("query")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .returns(ClassName.get("android.database", "Cursor"))
                .addParameter(ClassName.get("android.net", "Uri"), "uri")
                .addParameter(String[].class, "projection")
                .addParameter(String.class, "selection")
                .addParameter(String[].class, "selectionArgs")
                .addParameter(String.class, "sortOrder")
                .addStatement("final SQLiteDatabase database = getInstance()")
                .addCode("switch (URI_MATCHER.match(uri)) {\n");
        for (Element e : roundEnvironment.getElementsAnnotatedWith(CustomURI.class)) {
            // The _DIR label matches the constant created for this element in the CustomURI loop
            // of addStaticBlockAndFields.
            query.addCode("     case Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + "_DIR :\n");
            query.addStatement("         return new $T().makeQuery(uri, projection, selection, selectionArgs, sortOrder)", ClassName.get(e.asType()));
        }

        query.addCode("default:\n");
        query.addStatement("        final Cursor cursor = getSimpleSelectionBuilder(uri, selection, selectionArgs).query(database, projection, sortOrder)");
        // Setting the notification URI lets the notifyChange calls in insert, update and delete
        // reach observers of this cursor.
        query.addStatement("        cursor.setNotificationUri(getContext().getContentResolver(), uri)");
        query.addStatement("        return cursor");
        query.addCode("\n       }\n");
        clazz.addMethod(query.build());

    }

    /**
     * For each table, the DIR_ID code returns the contract's CONTENT_TYPE and the ITEM_ID code
     * returns CONTENT_ITEM_TYPE. Virtual and CustomURI codes are not listed, so they reach default
     * and throw IllegalArgumentException.
     */
    private static void addGetTypeMethod(RoundEnvironment roundEnvironment, TypeSpec.Builder clazz) {
        MethodSpec.Builder getType = MethodSpec.methodBuilder("getType")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .returns(String.class)
                .addParameter(ClassName.get("android.net", "Uri"), "uri")
                .addCode("switch (URI_MATCHER.match(uri)) {\n");
        for (Element e : roundEnvironment.getElementsAnnotatedWith(DatabaseTable.class)) {
            getType.addCode("\n      case Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.DIR_ID + ":\n");
            getType.addStatement("        return " + e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX + ".CONTENT_TYPE");
            getType.addCode("\n      case Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.ITEM_ID + ":\n");
            getType.addStatement("        return " + e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX + ".CONTENT_ITEM_TYPE");
        }
        getType.addCode("\n      default:\n                throw new IllegalArgumentException(\"unknown uri: \" + uri);");
        getType.addCode("\n}\n");
        clazz.addMethod(getType.build());
    }

    /**
     * A DIR_ID code requires a selection: TextUtils.isEmpty is true for both null and "", and in
     * that case an IllegalArgumentException is thrown. An ITEM_ID code simply breaks. Both leave
     * the switch and continue to insertOrUpdate.
     */
    private static void addUpdateMethod(RoundEnvironment roundEnvironment, TypeSpec.Builder clazz) {
        MethodSpec.Builder update = MethodSpec.methodBuilder("update")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .returns(TypeName.INT)
                .addParameter(ClassName.get("android.net", "Uri"), "uri")
                .addParameter(ClassName.get("android.content", "ContentValues"), "contentValues")
                .addParameter(String.class, "selection")
                .addParameter(String[].class, "selectionArgs").addCode("switch (URI_MATCHER.match(uri)) {\n");
        for (Element e : roundEnvironment.getElementsAnnotatedWith(DatabaseTable.class)) {
            update.addCode("\n      case Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.DIR_ID + ":\n");
            update.addCode("        if ($T.isEmpty(selection)) {\n", ClassName.get("android.text", "TextUtils"));
            update.addStatement("           throw new IllegalArgumentException(\"specify selection for location dir update: \" + uri)");
            update.addCode("\n          }\n");
            update.addStatement("        break");
            update.addCode("\n      case Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.ITEM_ID + ":\n");
            update.addStatement("        break");
        }
        // The default label only logs a warning through android.util.Log. Execution then continues
        // past the switch like the listed cases.
        update.addStatement("\n      default:\n               $T.w(DatabaseProvider.class.getSimpleName(),\"unknown uri: \" + uri)", ClassName.get("android.util", "Log"));
        update.addCode("\n}\n");
        // Every code that did not throw reaches this point. Change is notified on the request URI
        // itself, and the count from insertOrUpdate is returned.
        update.addStatement("final int count = insertOrUpdate(uri, contentValues, selection, selectionArgs)");
        update.addStatement("getContext().getContentResolver().notifyChange(uri, null)");
        update.addCode("return count;\n");
        clazz.addMethod(update.build());
    }

    /**
     * Only DIR_ID codes (and virtual DIR codes) are accepted. Item codes and unknown codes reach
     * default and throw. Each case fills the shared contentUri and tableName locals from the
     * contract, calls buildInsertUri, notifies change on the returned URI and returns it.
     */
    private static void addInsertMethod(RoundEnvironment roundEnvironment, TypeSpec.Builder clazz) {
        MethodSpec.Builder insert = MethodSpec.methodBuilder("insert")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .returns(ClassName.get("android.net", "Uri"))
                .addParameter(ClassName.get("android.net", "Uri"), "uri")
                .addParameter(ClassName.get("android.content", "ContentValues"), "contentValues")
                .addStatement("final SQLiteDatabase database = getInstance()")
                .addStatement("Uri contentUri")
                .addStatement("String tableName")
                .addCode("switch (URI_MATCHER.match(uri)) {\n");
        for (Element e : roundEnvironment.getElementsAnnotatedWith(DatabaseTable.class)) {
            insert.addCode("\n      case Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.DIR_ID + ":\n");
            insert.addStatement("        contentUri = " + e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX + ".CONTENT_URI");
            insert.addStatement("        tableName = " + e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX + ".TABLE_NAME");
            // The local's name carries the table's simple name because all cases share one switch
            // scope. Two cases declaring the same final local would not compile.
            insert.addStatement("        final Uri insertedUri" + e.getSimpleName().toString() + " = buildInsertUri(database, contentUri, tableName, contentValues)");
            insert.addStatement("        getContext().getContentResolver().notifyChange(insertedUri" + e.getSimpleName().toString() + ", null)");
            insert.addCode("        return insertedUri" + e.getSimpleName().toString() + ";\n");
            // A virtual table adds a _VIRTUAL_DIR_ID case that writes to TABLE_NAME_VIRTUAL under
            // VIRTUAL_CONTENT_URI. The extra Virtual suffix keeps its local distinct from the
            // plain table's.
            if (e.getAnnotation(Virtual.class) != null) {
                insert.addCode("\n      case Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + "_VIRTUAL_DIR_ID:\n");
                insert.addStatement("        contentUri = " + e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX + ".VIRTUAL_CONTENT_URI");
                insert.addStatement("        tableName = " + e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX + ".TABLE_NAME_VIRTUAL");
                insert.addStatement("        final Uri insertedUri" + e.getSimpleName().toString() + "Virtual = buildInsertUri(database, contentUri, tableName, contentValues)");
                insert.addStatement("        getContext().getContentResolver().notifyChange(insertedUri" + e.getSimpleName().toString() + "Virtual, null)");
                insert.addCode("        return insertedUri" + e.getSimpleName().toString() + "Virtual;\n");
            }

        }
        insert.addCode("\n      default:\n                throw new IllegalArgumentException(\"unknown uri: \" + uri);");
        insert.addCode("\n}\n");
        clazz.addMethod(insert.build());
    }

    /**
     * Maps a match code to a SelectionBuilder through appendSelection. DIR_ID uses TABLE_NAME and
     * _VIRTUAL_DIR_ID uses TABLE_NAME_VIRTUAL. ITEM_ID, _VIRTUAL_ITEM_ID and CustomURI codes are
     * not listed and throw. Both query's default branch and delete route through this method.
     */
    private static void addGetSimpleSelectionBuilderMethod(
            RoundEnvironment roundEnvironment, TypeSpec.Builder clazz) {
        MethodSpec.Builder getSimpleSelectionBuilder = MethodSpec.methodBuilder("getSimpleSelectionBuilder")
                .addModifiers(Modifier.PROTECTED)
                .addAnnotation(Override.class)
                .returns(ClassName.get("com.rallezo.database", "SelectionBuilder"))
                .addParameter(ClassName.get("android.net", "Uri"), "uri")
                .addParameter(String.class, "selection")
                .addParameter(String[].class, "selectionArgs")
                .addStatement("final SelectionBuilder builder = new SelectionBuilder()")
                .addCode("switch (URI_MATCHER.match(uri)) {\n");
        for (Element e : roundEnvironment.getElementsAnnotatedWith(DatabaseTable.class)) {
            getSimpleSelectionBuilder.addCode("      case Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.DIR_ID + ":\n");
            getSimpleSelectionBuilder.addStatement("        appendSelection(builder, " + e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX + ".TABLE_NAME, selection, selectionArgs)");
            getSimpleSelectionBuilder.addCode("        return builder;\n");
            if (e.getAnnotation(Virtual.class) != null) {
                getSimpleSelectionBuilder.addCode("      case Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + "_VIRTUAL_DIR_ID:\n");
                getSimpleSelectionBuilder.addStatement("        appendSelection(builder, " + e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX + ".TABLE_NAME_VIRTUAL, selection, selectionArgs)");
                getSimpleSelectionBuilder.addCode("        return builder;\n");
            }
        }
        getSimpleSelectionBuilder.addCode("      default:\n                throw new IllegalArgumentException(\"unknown uri: \" + uri);");
        getSimpleSelectionBuilder.addCode("\n}\n");
        clazz.addMethod(getSimpleSelectionBuilder.build());
    }

    /**
     * Not generated per table: routing depends entirely on getSimpleSelectionBuilder. An unmatched
     * URI therefore throws before anything is deleted or any change is notified. The returned
     * count is whatever the builder's delete yields.
     */
    private static void addDeleteMethod(TypeSpec.Builder clazz) {
        clazz.addMethod(MethodSpec.methodBuilder("delete")
                .addModifiers(Modifier.PUBLIC)
                .returns(TypeName.INT)
                .addParameter(ClassName.get("android.net", "Uri"), "uri")
                .addParameter(String.class, "selection")
                .addParameter(String[].class, "selectionArgs")
                .addAnnotation(Override.class)
                .addStatement(" final $T database = getInstance()", ClassName.get("android.database.sqlite", "SQLiteDatabase"))
                .addStatement(" final int count = getSimpleSelectionBuilder(uri, selection, selectionArgs).delete(database)")
                .addStatement(" getContext().getContentResolver().notifyChange(uri, null)")
                .addStatement("return count")
                .build());
    }

    /**
     * Builds the static block that creates URI_MATCHER with NO_MATCH and registers every URI. It
     * also builds the Config interface of integer codes. The static block is attached to clazz
     * here, while Config is returned for the caller to nest.
     */
    private static TypeSpec.Builder addStaticBlockAndFields(RoundEnvironment roundEnvironment, TypeSpec.Builder clazz) {
        CodeBlock.Builder staticBlock = CodeBlock.builder();
        staticBlock.addStatement("URI_MATCHER = new $T($T.NO_MATCH)", ClassName.get("android.content", "UriMatcher"), ClassName.get("android.content", "UriMatcher"));
        TypeSpec.Builder config = TypeSpec.interfaceBuilder("Config").addModifiers(Modifier.PUBLIC, Modifier.STATIC);
        // Codes are produced as text: "0x" followed by the decimal digits of i and then "000" or
        // "001". With i = 1 that gives 0x1000 and 0x1001, and with i = 10 it gives 0x10000 and
        // 0x10001. Because i never has a leading zero, each literal is a different hexadecimal
        // value.
        int i = 1;
        for (Element e : roundEnvironment.getElementsAnnotatedWith(DatabaseTable.class)) {
            // Registers the table with addUri using ContentProviderConfig.AUTHORITY_CONTENT, the
            // contract's TABLE_NAME and both of its Config codes.
            staticBlock.addStatement("addUri(URI_MATCHER , $T.AUTHORITY_CONTENT,$T.TABLE_NAME,Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.DIR_ID + ",Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.ITEM_ID + ")", ContentProviderConfig.class, ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS, e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX));
            // The ITEM_ID code ends in 000 and the DIR_ID code ends in 001, both sharing the
            // current i.
            config.addField(FieldSpec.builder(int.class, Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.ITEM_ID, Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).initializer("0x" + i + "000").build());
            config.addField(FieldSpec.builder(int.class, Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + DatabaseColumnsAndConverterProcessor.Prefix.DIR_ID, Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).initializer("0x" + i + "001").build());
            // Virtual codes take fresh values of i. If the first table is virtual, it gets ITEM
            // 0x1000 and DIR 0x1001, then VIRTUAL_DIR 0x2001 and VIRTUAL_ITEM 0x3001, and the next
            // table starts at i = 4. If it is not virtual, the next table starts at i = 2.
            if (e.getAnnotation(Virtual.class) != null) {
                staticBlock.addStatement("addUri(URI_MATCHER , $T.AUTHORITY_CONTENT,$T.TABLE_NAME_VIRTUAL,Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + "_VIRTUAL_DIR_ID" + ",Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + "_VIRTUAL_ITEM_ID" + ")", ContentProviderConfig.class, ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS, e.getSimpleName().toString() + DatabaseColumnsAndConverterProcessor.Prefix.CONTRACT_SUFFIX));
                i++;
                config.addField(FieldSpec.builder(int.class, Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + "_VIRTUAL_DIR_ID", Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).initializer("0x" + i + "001").build());
                i++;
                config.addField(FieldSpec.builder(int.class, Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + "_VIRTUAL_ITEM_ID", Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).initializer("0x" + i + "001").build());
            }
            i++;
        }
        // CustomURI elements continue numbering from where the tables stopped. For example, two
        // plain tables leave i = 3, so the first custom code is 0x3001. Each element gets one _DIR
        // constant, registered directly with URI_MATCHER.addURI using the annotation's value as
        // the path. Only the query switch lists these codes.
        for (Element e : roundEnvironment.getElementsAnnotatedWith(CustomURI.class)) {
            config.addField(FieldSpec.builder(int.class, Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + "_DIR", Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).initializer("0x" + i + "001").build());
            i++;
            staticBlock.addStatement("URI_MATCHER.addURI(ContentProviderConfig.AUTHORITY_CONTENT ,$S, Config." + Utils.devideWords(e.getSimpleName().toString(), "_").toUpperCase() + "_DIR)", e.getAnnotation(CustomURI.class).value());
        }
        clazz.addStaticBlock(staticBlock.build());
        return config;
    }

}
