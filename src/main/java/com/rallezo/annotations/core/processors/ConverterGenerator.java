/*
 * Generates two converter classes per model type, both written by the processor's writeToFile into
 * the converters package. The cursor converter extends AbstractCursorConverter of the model:
 * setCursor caches one column index per DatabaseField field, and getObject then builds a model
 * from the current row through its setters. The ContentValues converter extends
 * AbstractContentValuesConverter of the model. It turns the held model into ContentValues, plus an
 * update clause and arguments taken from its UpdateBy field. Every column reference names the
 * generated contract's <Name>Columns constants, so the contract must also be generated for the
 * same type.
 */
package com.rallezo.annotations.core.processors;

import com.rallezo.annotations.api.DatabaseField;
import com.rallezo.annotations.api.UpdateBy;
import com.rallezo.annotations.core.processors.DatabaseColumnsAndConverterProcessor.Prefix;
import com.rallezo.annotations.core.superclasses.AbstractContentValuesConverter;
import com.rallezo.annotations.core.superclasses.AbstractCursorConverter;
import com.rallezo.annotations.utils.Utils;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;

import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.type.TypeKind;

import static com.rallezo.annotations.core.processors.DatabaseColumnsAndConverterProcessor.PACKAGE_NAME;

public class ConverterGenerator {


    public static void generateCursorConverterClass(Element element, DatabaseColumnsAndConverterProcessor databaseColumnsAndConverterProcessor) {
        // Declares one private int COLUMN_INDEX_<NAME> field per DatabaseField field. setCursor
        // and getObject write the fixed text "COLUMN_INDEX_" instead, so
        // Prefix.COLUMN_INDEX_PREFIX must hold that same text for the generated class to compile.
        TypeSpec.Builder clazz=TypeSpec.classBuilder(element.getSimpleName().toString()+Prefix.CURSOR_CONVERTER_SUFFIX)
                .addModifiers(Modifier.PUBLIC)
                .superclass(ParameterizedTypeName.get(ClassName.get(AbstractCursorConverter.class),ClassName.get(element.asType())));
        for(Element e:element.getEnclosedElements()){
            if(e.getAnnotation(DatabaseField.class)!=null){
                if(e.getAnnotation(DatabaseField.class).name().isEmpty()) {
                    clazz.addField(FieldSpec.builder(int.class, Prefix.COLUMN_INDEX_PREFIX+
                            Utils.devideWords(e.getSimpleName().toString(),"_").toUpperCase(),Modifier.PRIVATE).build());
                }else{
                    clazz.addField(FieldSpec.builder(int.class,Prefix.COLUMN_INDEX_PREFIX+Utils.devideWords(e.getAnnotation(DatabaseField.class).name(),"_").toUpperCase(), Modifier.PRIVATE).build());
                }
            }
        }


        MethodSpec.Builder getObject=buildGetObjectMethod(element);
        clazz.addMethod(getObject.build());
        MethodSpec.Builder setCursor=buildSetCursorMethod(element);
        clazz.addMethod(setCursor.build());
        databaseColumnsAndConverterProcessor.writeToFile(PACKAGE_NAME + Prefix.CONVERTERS, clazz.build());

    }

    /**
     * Generated setCursor stores the cursor through the superclass first. Then, only when
     * isValid() holds, it looks up each column index once by its contract constant. getObject
     * reads these cached indexes, so setCursor has to run before it.
     */
    private static MethodSpec.Builder buildSetCursorMethod(Element element) {
        MethodSpec.Builder setCursor=MethodSpec.methodBuilder("setCursor")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(ClassName.get("android.database", "Cursor"), "cursor")
                .returns(void.class)
                .addStatement("super.setCursor(cursor)")
                .addCode("if (isValid()) {\n");
        for(Element e:element.getEnclosedElements()){
            if(e.getAnnotation(DatabaseField.class)!=null){
                String  name = getFieldName(e);
                // The leading spaces only indent the body, because the block is opened with plain
                // addCode text rather than JavaPoet control flow.
                setCursor.addStatement("    COLUMN_INDEX_"+name+" = cursor.getColumnIndex($T."+element.getSimpleName().toString()+"Columns."+name+")",
                        ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS,element.getSimpleName().toString()+Prefix.CONTRACT_SUFFIX));
            }

        }
        setCursor.addCode("\n}\n");
        return setCursor;
    }

    /**
     * Generated getObject returns null when isValid() is false. Otherwise it creates the model
     * with its no-argument constructor and fills each DatabaseField field through "set" plus the
     * upFirstSymbol form of the field name, so the model type needs both.
     */
    private static MethodSpec.Builder buildGetObjectMethod(Element element) {
        MethodSpec.Builder getObject=MethodSpec.methodBuilder("getObject")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(ClassName.get(element.asType()))
                .addStatement("$T object = null", ClassName.get(element.asType()))
                .addCode("if (isValid()) {\n")
                .addStatement("     object = new $T()",(ClassName.get(element.asType())));
        for(Element e:element.getEnclosedElements()){
            if(e.getAnnotation(DatabaseField.class)!=null) {
                // The Cursor getter is "get" plus the upFirstSymbol form of the Java type name.
                // boolean is read as int, and String is reduced to its simple name, since the full
                // name java.lang.String would not form a getter name.
                String type=e.asType().toString();
                if(e.asType().getKind().equals(TypeKind.BOOLEAN)) type=int.class.getSimpleName();
                if(e.asType().toString().equals("java.lang.String")) type=String.class.getSimpleName();
                type=Utils.upFirstSymbol(type);
                String  name = getFieldName(e);
                // Booleans are stored as integers: a column value of 1 sets true, and any other
                // value, 0 included, sets false. This matches the 1 : 0 written by
                // getContentValues.
                if(e.asType().getKind().equals(TypeKind.BOOLEAN)){
                    getObject.addCode("if(getCursor().get"+type+"(COLUMN_INDEX_"+name+")==1)\n");
                    getObject.addStatement("     object.set"+Utils.upFirstSymbol(e.getSimpleName().toString())+"(true)");
                    getObject.addCode("\nelse\n");
                    getObject.addStatement("     object.set"+Utils.upFirstSymbol(e.getSimpleName().toString())+"(false)");
                }
                else
                getObject.addStatement("     object.set"+Utils.upFirstSymbol(e.getSimpleName().toString())+
                        "(getCursor().get"+type+"(COLUMN_INDEX_"+name+"))");
            }

        }
        // Closes the isValid block opened with addCode, so the return sits outside it and also
        // covers the null case.
        getObject.addCode("}");
        getObject.addStatement("\nreturn object");

        return getObject;
    }

    /**
     * The field name or an explicit name goes through devideWords and upper-casing, as the
     * <Name>Columns constants are named.
     */
    private static String getFieldName(Element e) {
        String name;
        if(e.getAnnotation(DatabaseField.class).name().isEmpty())
            name=Utils.devideWords(e.getSimpleName().toString(),"_").toUpperCase();
        else   name=Utils.devideWords(e.getAnnotation(DatabaseField.class).name(),"_").toUpperCase();
        return name;
    }

    /**
     * Generates the ContentValues converter. Its three methods read the model through
     * getObjectModel() from AbstractContentValuesConverter.
     */
    public static void generateContentValuesConverterClass(Element element, DatabaseColumnsAndConverterProcessor databaseColumnsAndConverterProcessor) {

        TypeSpec.Builder clazz=TypeSpec.classBuilder(element.getSimpleName().toString()+Prefix.CONTENT_VALUES_CONVERTER_SUFFIX)
                .addModifiers(Modifier.PUBLIC)
                .superclass(ParameterizedTypeName.get(ClassName.get(AbstractContentValuesConverter.class),
                        ClassName.get(element.asType())));
        addGetContentValueMethod(element, clazz);
        addUpdateWhereMethod(element, clazz);
        addGetUpdateArgsMethod(element, clazz);
        databaseColumnsAndConverterProcessor.writeToFile(PACKAGE_NAME + Prefix.CONVERTERS, clazz.build());

    }

    /**
     * Each DatabaseField field becomes one put keyed by its contract column constant, with the
     * value taken from the field's getter. Java picks the put overload from that getter's return
     * type in the generated code.
     */
    private static void addGetContentValueMethod(Element element, TypeSpec.Builder clazz) {
        MethodSpec.Builder builder=MethodSpec.methodBuilder("getContentValues")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .returns(ClassName.get("android.content", "ContentValues"))
                .addStatement("$T contentValues = new $T()", ClassName.get("android.content","ContentValues"), ClassName.get("android.content","ContentValues"));
        for(Element e:element.getEnclosedElements()) {
            if (e.getAnnotation(DatabaseField.class) != null) {
                String name = getFieldName(e);
                // Booleans are put as 1 or 0, so a true field stores 1, which getObject reads back
                // as true.
                if(e.asType().getKind().equals(TypeKind.BOOLEAN))
                    builder.addStatement("  contentValues.put($T." + element.getSimpleName()+"Columns." + name +", getObjectModel()." + getGetterName(e) + "() ? 1 : 0 )",
                        ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS, element.getSimpleName().toString() + Prefix.CONTRACT_SUFFIX));
                else
                builder.addStatement("  contentValues.put($T." + element.getSimpleName()+"Columns." + name +", getObjectModel()." + getGetterName(e) + "())",
                        ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS, element.getSimpleName().toString() + Prefix.CONTRACT_SUFFIX));
            }
        }
        builder.addStatement("return contentValues");
        clazz.addMethod(builder.build());

    }

    /**
     * Generated getUpdateWhere appends the column constant of each UpdateBy field, then " = ? ".
     * For example, a single UpdateBy field named id, whose constant holds "id", returns "id = ? ".
     */
    private static void addUpdateWhereMethod(Element element, TypeSpec.Builder clazz) {
        MethodSpec.Builder builder=MethodSpec.methodBuilder("getUpdateWhere")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .returns(String.class)
                .addStatement("$T builder = new $T()", StringBuilder.class, StringBuilder.class);
        for(Element e:element.getEnclosedElements()) {
            if (e.getAnnotation(UpdateBy.class) != null) {
                String name = getFieldName(e);
                builder.addStatement("   builder.append($T."+element.getSimpleName()+"Columns."+name+")",
                        ClassName.get(PACKAGE_NAME + Prefix.CONTRACTS, element.getSimpleName().toString() + Prefix.CONTRACT_SUFFIX));
            }
        }
        builder.addStatement("   builder.append(\" = ? \")");
        builder.addStatement(" return builder.toString()");
        clazz.addMethod(builder.build());
    }

    /**
     * The getter of the UpdateBy field supplies the only update argument, converted with
     * String.valueOf. If several fields carry UpdateBy, the last one met in getEnclosedElements
     * order wins.
     */
    private static void addGetUpdateArgsMethod(Element element, TypeSpec.Builder clazz) {
        // With no UpdateBy field, this text takes the getter's place in the generated call, so the
        // generated source fails to compile right there and shows it.
        String getterName=" You forgot add @UpdateBy ";
        for (Element e:element.getEnclosedElements()){
            if(e.getAnnotation(UpdateBy.class)!=null){
                getterName=getGetterName(e);
            }
        }
        clazz.addMethod(MethodSpec.methodBuilder("getUpdateArgs")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .returns(String[].class)
                .addStatement("return new $T[]{$T.valueOf(getObjectModel()."+getterName+"())}", String.class, String.class).build());
    }

    /**
     * Only primitive boolean fields get IS_GETTER_PREFIX. A boxed Boolean has DECLARED kind and
     * gets GET_GETTER_PREFIX like every other type, while the setters written by getObject use
     * "set" for every field.
     */
    private static String getGetterName(Element e) {
        String getterName;
            if (e.asType().getKind().equals(TypeKind.BOOLEAN))
                getterName = Prefix.IS_GETTER_PREFIX + Utils.upFirstSymbol(e.getSimpleName().toString());
            else
                getterName = Prefix.GET_GETTER_PREFIX + Utils.upFirstSymbol(e.getSimpleName().toString());
        return getterName;
    }


}
